/*
 * Modal dialog that asks for a new password twice and enables OK only when the two entries are
 * non-empty and equal. getNewPassword opens it and returns the password on OK or null on Cancel.
 */
package com.renritor.ee.runtime.ui.security;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

/**
 * Asks for a new password, typed twice; OK only when both match.
 */
public class NewPasswordDialog extends BaseDialog {

    @Nullable
    private final String message;
    /**
     * Starts as the default and is replaced by the typed text on OK.
     */
    private String password;
    private Text passwordText;
    private Text confirmText;

    private NewPasswordDialog(Shell shell, String title, @Nullable String message, @Nullable String defPassword) {
        super(shell, title, null);
        this.message = message;
        this.password = defPassword;
    }

    /**
     * The new password, or null on Cancel.
     */
    @Nullable
    public static String getNewPassword(Shell shell, String title, @Nullable String message, @Nullable String defPassword) {
        NewPasswordDialog dialog = new NewPasswordDialog(shell, title, message, defPassword);
        // open returns after the dialog closes, so the password field is already set on OK.
        return dialog.open() == IDialogConstants.OK_ID ? dialog.password : null;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = UIUtils.createComposite(super.createDialogArea(parent), 2);
        if (message != null) {
            UIUtils.createInfoLabel(composite, message, 0, 2);
        }
        // Both fields get the same default, so a given default already passes the match check.
        passwordText = UIUtils.createLabelText(composite, "New password", password, SWT.BORDER | SWT.PASSWORD);
        confirmText = UIUtils.createLabelText(composite, "Confirm password", password, SWT.BORDER | SWT.PASSWORD);
        passwordText.addModifyListener(e -> updateButtons());
        confirmText.addModifyListener(e -> updateButtons());
        updateButtons();
        return composite;
    }

    private void updateButtons() {
        // The entries are not trimmed: "abc" and "abc" enable OK, while "abc " and "abc" do not,
        // and neither does an empty first field.
        enableButton(IDialogConstants.OK_ID, !passwordText.getText().isEmpty() && passwordText.getText().equals(confirmText.getText()));
    }

    @Override
    protected void okPressed() {
        // Read before the dialog closes and disposes the field.
        password = passwordText.getText();
        super.okPressed();
    }
}
