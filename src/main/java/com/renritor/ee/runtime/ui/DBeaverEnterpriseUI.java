/*
 * Validates the product license and, while none is valid, keeps offering a missing-license dialog
 * from which the user can import a license, start a trial or open license management, until a
 * license validates or the user cancels. After a successful validation it can show the license
 * details and a renewal reminder. The reminder compares the license end time, or the support end
 * date, with the local current time. A renewal dialog opens only on specific whole-day counts,
 * unless reminders are suppressed for the product and major version.
 */
package com.renritor.ee.runtime.ui;

import com.renritor.ee.runtime.core.DBeaverEnterpriseLM;
import com.renritor.ee.runtime.internal.ui.UiMessages;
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

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.core.DBeaverUI;
import org.jkiss.dbeaver.runtime.ui.DBUserInterface;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMValidateException;

public class DBeaverEnterpriseUI
{

    /**
     * Runs the full check against the shared enterprise license manager and product.
     */
    public static boolean checkLicense(Shell shell) {
        return checkLicense(shell, DBeaverEnterpriseLM.LICENSE_MANAGER, DBeaverEnterpriseLM.EE_PRODUCT);
    }

    public static boolean checkLicense(Shell shell, LMLicenseManager licenseManager, LMProduct product) {
        // Set once the missing-license dialog has been shown, so a license obtained through the
        // dialogs is confirmed with the info dialog.
        boolean licenseShown = false;
        // Each pass re-validates, so a license imported or created in the previous pass is found
        // here; the loop ends only through a return.
        while (true) {
            try {
                // A validation exception is swallowed below and treated like a null result,
                // leading to the missing-license dialog.
                LMLicense validLicense = licenseManager.getValidProductLicense(
                    LicenseUIUtils.getClientId(),
                    product);
                if (validLicense != null) {
                    if (licenseShown) {
                        showLicenseInfoDialog();
                    }
                    // Runs on every successful validation, whether or not any dialog was shown
                    // before.
                    showLicenseExpireNotify(licenseManager, product, validLicense);

                    return true;
                }
            } catch (LMValidateException e) {
                // not interested
            }
            // With a custom license path set, no dialogs are offered; the check fails at once with
            // an error naming that file.
            if (LMLicenseManager.getLicenseCustomPath() != null) {
                DBUserInterface.getInstance().showError(
                    UiMessages.DBeaverEnterpriseUI_license_info_title,
                    "No valid license found in " + LMLicenseManager.getLicenseCustomPath().getName());
                return false;
            }

            licenseShown = true;

            // The returned button id picks the action below. Ids not matched by any case fall
            // through the switch, and the loop validates and shows the dialog again.
            int loginChoice = new LicenseMissingDialog(shell, licenseManager, product).open();
            try {
                switch (loginChoice) {
                    case IDialogConstants.CANCEL_ID:
                        return false;
                    case 1000:
                        // Import license
                        if (importLicense(shell)) {
                            UIUtils.showMessageBox(
                                shell,
                                UiMessages.DBeaverEnterpriseUI_license_accepted_title,
                                UiMessages.DBeaverEnterpriseUI_license_accepted_message,
                                SWT.ICON_INFORMATION);

                        }
                        break;
                    case 1001:
                        // Create trial license
                        if (createTrialLicense(shell)) {
                            UIUtils.showMessageBox(
                                shell,
                                UiMessages.DBeaverEnterpriseUI_trial_accepted_title,
                                UiMessages.DBeaverEnterpriseUI_trial_accepted_message,
                                SWT.ICON_INFORMATION);
                        }
                        break;
                    case 1002:
                        // Open license management
                        new LicenseManagementDialog(shell, licenseManager, product).open();
                        break;
                }
            } catch (Throwable e) {
                // Failures from any chosen action are reported here; the loop then continues
                // instead of ending the check.
                DBUserInterface.getInstance().showError(
                    UiMessages.DBeaverEnterpriseUI_e_lm_internal_title,
                    UiMessages.DBeaverEnterpriseUI_e_lm_internal_message,
                    e);
            }
        }
    }

    /**
     * Always uses the shared manager and product, not the ones passed to the full check; the
     * result is true only for OK.
     */
    private static boolean createTrialLicense(Shell shell) {
        int loginChoice = new LicenseTrialDialog(
            shell,
            DBeaverEnterpriseLM.LICENSE_MANAGER,
            DBeaverEnterpriseLM.EE_PRODUCT)
            .open();
        if (loginChoice == IDialogConstants.OK_ID) {

            return true;
        }
        return false;
    }

    /**
     * Like the trial helper, this is true only when the dialog closes with OK; the caller
     * re-validates on the next pass either way.
     */
    private static boolean importLicense(Shell shell) {
        int loginChoice = new LicenseImportDialog(
            shell,
            DBeaverEnterpriseLM.LICENSE_MANAGER,
            DBeaverEnterpriseLM.EE_PRODUCT)
            .open();
        if (loginChoice == IDialogConstants.OK_ID) {

            return true;
        }
        return false;
    }

    /**
     * Opens on the active workbench shell; any exception is shown as an error and not rethrown.
     */
    public static void showLicenseInfoDialog() {
        try {
            new LicenseInfoDialog(UIUtils.getActiveWorkbenchShell(), DBeaverEnterpriseLM.LICENSE_MANAGER, DBeaverEnterpriseLM.EE_PRODUCT).open();
        } catch (Exception e) {
            DBeaverUI.getInstance().showError(
                UiMessages.DBeaverEnterpriseUI_license_info_title,
                UiMessages.DBeaverEnterpriseUI_license_info_message,
                e);
        }
    }

    private static void showLicenseExpireNotify(LMLicenseManager licenseManager, LMProduct product, LMLicense licence) {
        // The key joins product id and major version, so suppressing reminders lasts only for the
        // current major version.
        final String dialogId = product.getId() + "-" + GeneralUtils.getMajorVersion();
        if (LicenseRenewsDialog.isSuppressedFor(dialogId)) {
            return;
        }

        LocalDateTime currentDate = LocalDateTime.now();
        boolean showExpireNotify = false;
        if (licence.getLicenseEndTime() != null) {
            // License with fixed expiration date
            LocalDateTime expireDate = licence.getLicenseEndTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            // An already expired license gets no reminder here.
            if (expireDate.isBefore(currentDate)) {
                return;
            }
            // DAYS.between counts whole days and drops the remainder: 1 day 20 hours left gives 1.
            long daysBeforeExpire = ChronoUnit.DAYS.between(currentDate, expireDate);
            if (licence.isSubscription()) {
                // Subscriptions are reminded only when between one and two days remain.
                if (daysBeforeExpire == 1) {
                    final LicenseRenewsDialog renewsDialog = new LicenseRenewsDialog(
                        UIUtils.getActiveWorkbenchShell(),
                        "Extend your subscription",
                        "Your subscription will expire after " + daysBeforeExpire  + " day(s)." +
                            ".\nWould you like to continue to use DBeaver?",
                        dialogId,
                        licence);
                    // open blocks until the dialog closes; only OK leads to license management
                    // afterwards.
                    showExpireNotify = renewsDialog.open() == IDialogConstants.OK_ID;
                }
            } else if (daysBeforeExpire == 14 || daysBeforeExpire == 7 || daysBeforeExpire == 1) {
                final LicenseRenewsDialog renewsDialog = new LicenseRenewsDialog(
                    UIUtils.getActiveWorkbenchShell(),
                    "Extend your license",
                    "Your license will expire at " + expireDate.toLocalDate() + ".\n" +
                        "Would you like to continue to use DBeaver?",
                    dialogId,
                    licence);
                showExpireNotify = renewsDialog.open() == IDialogConstants.OK_ID;
            }
        } else {
            // License without expiration date, only the support period ends
            LocalDateTime supportTime = licence.getSupportEndDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
            // Only a support period that has already ended triggers a reminder; the count runs
            // from the end date forward.
            if (supportTime.isBefore(currentDate)) {
                long daysBeforeRenewal = ChronoUnit.DAYS.between(supportTime, currentDate);
                // For example, support that ended 14 days 2 hours ago gives 14 and a reminder
                // quoting the end date and a date one month after it.
                if (daysBeforeRenewal == 1 || daysBeforeRenewal == 7 || daysBeforeRenewal == 14) {
                    final LicenseRenewsDialog renewsDialog = new LicenseRenewsDialog(
                        UIUtils.getActiveWorkbenchShell(),
                        "Extend your license",
                        "Free DBeaver version upgrade was ended at " + supportTime.toLocalDate() + ".\n\n" +
                            "It is just a reminder that you can renew your license with discount before " + supportTime.plusMonths(1).toLocalDate(),
                        dialogId,
                        licence);
                    showExpireNotify = renewsDialog.open() == IDialogConstants.OK_ID;
                }
            }
        }
        // Confirming a reminder opens license management so the user can update the license
        // straight away.
        if (showExpireNotify) {
            new LicenseManagementDialog(UIUtils.getActiveWorkbenchShell(), licenseManager, product).open();
        }
    }

}
