/*
 * Runs the interactive license check: it asks the license manager for a valid product license and,
 * while none is found, shows a missing-license dialog that offers license import, a trial or
 * license management, then repeats the lookup after each choice. Once a license is obtained, it
 * may show the license details and then a renewal reminder based on the license end time or the
 * support end date. The single-argument check and the helper dialogs all use the shared static
 * license manager and active product.
 */
package com.renritor.ee.runtime.ui.lm;

import com.renritor.ee.runtime.internal.ui.UiMessages;
import com.renritor.ee.runtime.lm.DBeaverEnterpriseLM;
import com.renritor.lm.ui.LicenseImportDialog;
import com.renritor.lm.ui.LicenseInfoDialog;
import com.renritor.lm.ui.LicenseManagementDialog;
import com.renritor.lm.ui.LicenseMissingDialog;
import com.renritor.lm.ui.LicenseRenewsDialog;
import com.renritor.lm.ui.LicenseTrialDialog;
import com.renritor.lm.ui.LicenseUIUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;

public class LicenseManagerUIUtils {

    private static final boolean SHOW_SUBSCRIPTION_EXPIRE_LICENSE = false;

    public static LMLicense checkLicense(IProgressMonitor monitor, Shell shell) {
        return checkLicense(monitor, shell, DBeaverEnterpriseLM.licenseManager, DBeaverEnterpriseLM.activeProduct);
    }

    /**
     * Returns the first valid license found, or null if the user cancels or a custom license path
     * holds no valid license. Lookup failures are caught and passed to the missing-license dialog
     * instead of being thrown.
     */
    public static LMLicense checkLicense(IProgressMonitor monitor, Shell shell, LMLicenseManager licenseManager, LMProduct product) {
        // Set to true after the first pass through the dialog, so the info dialog appears only
        // when the user had to act to obtain a license, not when one was already valid.
        boolean licenseOk = false;
        while (true) {
            Throwable error = null;
            LMLicense productLicense = null;
            try {
                productLicense = licenseManager.getValidProductLicense(monitor, LicenseUIUtils.getClientId(), product, true);
            } catch (Throwable e) {
                error = e;
            }
            if (productLicense != null) {
                if (licenseOk) {
                    showLicenseInfoDialog();
                }
                showLicenseExpireNotify(licenseManager, product, productLicense);
                return productLicense;
            }
            // When a custom license path is configured, import and trial are not offered: the
            // method reports the path and returns null.
            if (LMLicenseManager.getLicenseCustomPath() != null) {
                DBWorkbench.getPlatformUI().showError(UiMessages.DBeaverEnterpriseUI_license_info_title, "No valid license found in " + LMLicenseManager.getLicenseCustomPath().toAbsolutePath());
                return null;
            }
            LicenseMissingDialog licenseDialog = new LicenseMissingDialog(shell, licenseManager, product, error);
            int result = licenseDialog.open();
            try {
                // Results 1000, 1001 and 1002 run import, trial and license management. Any other
                // result except cancel falls through, and the loop tries the lookup again.
                switch (result) {
                    case 1000: {
                        if (importLicense(shell)) {
                            UIUtils.showMessageBox(shell, UiMessages.DBeaverEnterpriseUI_license_accepted_title, UiMessages.DBeaverEnterpriseUI_license_accepted_message, SWT.ICON_INFORMATION);
                        }
                        break;
                    }
                    case 1001: {
                        if (createTrialLicense(shell)) {
                            UIUtils.showMessageBox(shell, UiMessages.DBeaverEnterpriseUI_trial_accepted_title, UiMessages.DBeaverEnterpriseUI_trial_accepted_message, SWT.ICON_INFORMATION);
                        }
                        break;
                    }
                    case 1002: {
                        LicenseManagementDialog manager = new LicenseManagementDialog(shell, licenseManager, product);
                        manager.open();
                        break;
                    }
                    case IDialogConstants.CANCEL_ID: {
                        return null;
                    }
                }
            } catch (Throwable e) {
                // A failure in the chosen action is reported but does not end the loop, so the
                // user sees the missing-license dialog again.
                DBWorkbench.getPlatformUI().showError(UiMessages.DBeaverEnterpriseUI_e_lm_internal_title, UiMessages.DBeaverEnterpriseUI_e_lm_internal_message, e);
            }
            licenseOk = true;
        }
    }

    /**
     * True only when the trial dialog closes with OK; cancel or any other result gives false.
     */
    private static boolean createTrialLicense(Shell shell) {
        LicenseTrialDialog trialDialog = new LicenseTrialDialog(shell, DBeaverEnterpriseLM.licenseManager, DBeaverEnterpriseLM.activeProduct);
        int licenseImportResult = trialDialog.open();
        if (licenseImportResult == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }

    /**
     * True only when the import dialog closes with OK; success is judged by the dialog result
     * alone.
     */
    private static boolean importLicense(Shell shell) {
        LicenseImportDialog trialDialog = new LicenseImportDialog(shell, DBeaverEnterpriseLM.licenseManager, DBeaverEnterpriseLM.activeProduct);
        int licenseImportResult = trialDialog.open();
        if (licenseImportResult == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }

    public static void showLicenseInfoDialog() {
        try {
            LicenseInfoDialog infoDialog = new LicenseInfoDialog(UIUtils.getActiveWorkbenchShell(), DBeaverEnterpriseLM.licenseManager, DBeaverEnterpriseLM.activeProduct);
            infoDialog.open();
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError(UiMessages.DBeaverEnterpriseUI_license_info_title, UiMessages.DBeaverEnterpriseUI_license_info_message, e);
        }
    }

    /**
     * Reminders are keyed by product id plus major version, so suppressing them for one major
     * version does not silence them for the next one.
     */
    private static void showLicenseExpireNotify(LMLicenseManager licenseManager, LMProduct product, LMLicense productLicense) {
        String productId = product.getId() + "-" + GeneralUtils.getMajorVersion();
        if (LicenseRenewsDialog.isSuppressedFor(productId)) {
            return;
        }

        LocalDateTime today = LocalDateTime.now();

        boolean needToShow = false;
        String expireMessage = null;
        LocalDateTime expireDate;
        if (productLicense.getLicenseEndTime() != null) {
            expireDate = productLicense.getLicenseEndTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

            if (expireDate.isBefore(today)) {
                // Expired license, do nothing
                return;
            }
            // DAYS.between counts whole days and is negative here because the end date is still
            // ahead, which is why abs is applied. An end 14 days and 5 hours away gives -14, then
            // 14, which matches the first reminder.
            long dayDiff = Math.abs(ChronoUnit.DAYS.between(expireDate, today));

            // Subscription licenses get no reminder here. Other licenses get one only on a check
            // made exactly 14, 7 or 1 whole days before the end.
            if (!productLicense.isSubscription() && (dayDiff == 14 || dayDiff == 7 || dayDiff == 1)) {
                expireMessage = "Your license will expire at " + expireDate.toLocalDate() + ".\nWould you like to continue to use DBeaver?";
                needToShow = true;
            }
        } else {
            // Without a license end time, the reminder is about the support end date instead, and
            // it only applies once that date has passed.
            expireDate = productLicense.getSupportEndDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            if (!expireDate.isBefore(today)) {
                // Support still active, do nothing
                return;
            }
            // Today is after the end date here, so the difference is already positive. The
            // reminder fires only on checks made exactly 7 or 14 whole days after support ended.
            long dayDiff = Math.abs(ChronoUnit.DAYS.between(expireDate, today));
            if (dayDiff == 7 || dayDiff == 14) {
                expireMessage = "Free DBeaver version upgrade was ended at " + expireDate.toLocalDate() + ".\n\nYou need to renew your license in order to get new product versions.";
                needToShow = true;
            }
        }

        boolean needUpgrade = false;
        if (needToShow) {
            LicenseRenewsDialog renewsDialog = new LicenseRenewsDialog(
                UIUtils.getActiveWorkbenchShell(),
                "Extend your license",
                expireMessage,
                productId,
                productLicense);
            int result = renewsDialog.open();
            // Only OK in the renewal dialog opens license management. Any other result ends the
            // method without further dialogs.
            if (result == IDialogConstants.OK_ID) {
                needUpgrade = true;
            }
        }

        if (needUpgrade) {
            LicenseManagementDialog manager = new LicenseManagementDialog(UIUtils.getActiveWorkbenchShell(), licenseManager, product);
            manager.open();
        }
    }

}
