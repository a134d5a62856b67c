/*
 * Information dialog whose text describes the product's current valid license. The text is built
 * before the dialog exists, so a missing license throws from the constructor and no dialog is
 * created.
 */
package com.renritor.lm.ui;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMValidateException;

/**
 * Shows the product's valid license.
 */
public class LicenseInfoDialog extends MessageDialog {

    public LicenseInfoDialog(Shell shell, LMLicenseManager manager, LMProduct product) throws LMValidateException {
        // describe is static because it runs inside the super call, before the instance exists.
        super(shell, "License information", null, describe(manager, product), INFORMATION, 0, IDialogConstants.OK_LABEL);
    }

    private static String describe(LMLicenseManager manager, LMProduct product) throws LMValidateException {
        LMLicense license = manager.getValidProductLicense(new NullProgressMonitor(), LicenseUIUtils.getClientId(), product, false);
        // No valid license becomes an exception instead of an empty dialog.
        if (license == null) {
            throw new LMValidateException("No valid license of " + product.getName());
        }
        // Builds lines such as "Type: subscription" and "Ends: never"; "never" is shown when the
        // license has no end time.
        return product.getName() + " " + product.getVersion()
            + "\nLicense: " + license.getLicenseId()
            + "\nOwner: " + license.getOwner()
            + "\nType: " + (license.isSubscription() ? "subscription" : "fixed term")
            + "\nEnds: " + (license.getLicenseEndTime() == null ? "never" : license.getLicenseEndTime())
            + "\nSupport ends: " + license.getSupportEndDate();
    }
}
