/*
 * Modal dialog that asks for one password, optionally showing the project it belongs to and an
 * explanatory message. The static askPassword methods build the dialog, open it and return the
 * typed text on OK or null on Cancel. A flag chooses whether an empty password may be confirmed.
 */
package com.renritor.ee.runtime.ui.security;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

/**
 * Asks for a password.
 */
public class EnterPasswordDialog extends BaseDialog {

    /**
     * Null when the password is not tied to a project; then no project row is shown.
     */
    @Nullable
    private final DBPProject project;
    private final String message;
    /**
     * When false, OK stays disabled while the field is empty.
     */
    private final boolean emptyAllowed;
    /**
     * Starts as the default password shown in the field and is replaced by the typed text on OK.
     */
    private String password;
    private Text passwordText;

    private EnterPasswordDialog(Shell shell, @Nullable DBPProject project, String title, String message, @Nullable String defPassword, boolean emptyAllowed) {
        super(shell, title, null);
        this.project = project;
        this.message = message;
        this.password = defPassword;
        this.emptyAllowed = emptyAllowed;
    }

    /**
     * The password typed, or null on Cancel.
     */
    @Nullable
    public static String askPassword(Shell shell, String title, String message, @Nullable String defPassword, boolean emptyAllowed) {
        // Same as the project form with no project row.
        return askPassword(shell, null, title, message, defPassword, emptyAllowed);
    }

    @Nullable
    public static String askPassword(Shell shell, @Nullable DBPProject project, String title, String message, @Nullable String defPassword, boolean emptyAllowed) {
        EnterPasswordDialog dialog = new EnterPasswordDialog(shell, project, title, message, defPassword, emptyAllowed);
        // open returns only after the dialog closes, so the field already holds the text typed
        // before OK.
        return dialog.open() == IDialogConstants.OK_ID ? dialog.password : null;
    }

    /**
     * A forgotten password cannot be read back from what is saved; the user is told how to go on.
     */
    public static void recoverPassword() {
        // Only informs the user; nothing is changed.
        UIUtils.showMessageBox(UIUtils.getActiveWorkbenchShell(), "Recover password",
            "A password cannot be recovered, because only a check of it is saved.\n"
                + "Clear the project password in the project's security settings and set a new one.",
            SWT.ICON_INFORMATION);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = UIUtils.createComposite(super.createDialogArea(parent), 2);
        if (project != null) {
            // Read-only, so the user sees which project is meant but cannot edit it.
            UIUtils.createLabelText(composite, "Project", project.getDisplayName(), SWT.BORDER | SWT.READ_ONLY);
        }
        if (message != null) {
            // Spans both columns of the two-column grid.
            UIUtils.createInfoLabel(composite, message, 0, 2);
        }
        // Pre-filled with the default password, if one was given.
        passwordText = UIUtils.createLabelText(composite, "Password", password, SWT.BORDER | SWT.PASSWORD);
        passwordText.addModifyListener(e -> updateButtons());
        updateButtons();
        return composite;
    }

    private void updateButtons() {
        // For example, with emptyAllowed false an empty field disables OK and typing "a" enables
        // it; with emptyAllowed true OK is always enabled.
        enableButton(IDialogConstants.OK_ID, emptyAllowed || CommonUtils.isNotEmpty(passwordText.getText()));
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed, which closes the dialog and disposes the field.
        password = passwordText.getText();
        super.okPressed();
    }
}
