/*
 * Collects an e-mail and, on OK, asks the license manager for a trial of the product, passing this
 * installation's client id and the trimmed e-mail. A validation failure is shown in an error box
 * and the dialog stays open.
 */
package com.renritor.lm.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMValidateException;

/**
 * Asks the license manager for a trial license for the user's e-mail. OK is returned only for a
 * granted trial.
 */
public class LicenseTrialDialog extends LicenseDialog {

    private Text emailText;

    public LicenseTrialDialog(Shell shell, LMLicenseManager manager, LMProduct product) {
        super(shell, manager, product, "Trial license of");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = UIUtils.createComposite((Composite) super.createDialogArea(parent), 2);
        emailText = UIUtils.createLabelText(composite, "E-mail", "");
        return composite;
    }

    @Override
    protected void okPressed() {
        try {
            manager.requestTrialLicense(LicenseUIUtils.getClientId(), emailText.getText().trim(), product);
        } catch (LMValidateException e) {
            UIUtils.showMessageBox(getShell(), "Trial license", e.getMessage(), SWT.ICON_ERROR);
            // Returning before super.okPressed keeps the dialog open, so the user can correct the
            // e-mail and try again.
            return;
        }
        super.okPressed();
    }
}
