/*
 * Supplies the desktop UI versions of the password prompts and runs each dialog on the UI thread
 * through UIUtils.syncExec. The entered value is passed back through a one-element array because a
 * lambda cannot assign a local variable. validatePassword handles only DBPProjectAdvanced
 * projects. If the project property "useProjectPassword" is off, it can offer to open the
 * project's security property page and then check again. If it is on, it asks for a password,
 * derives a secret key from it and checks that key against the project.
 */
package com.renritor.ee.runtime.ui.security;

import com.renritor.ee.runtime.security.ConsoleServiceSecurityImpl;
import com.renritor.model.DBPProjectAdvanced;

import javax.crypto.SecretKey;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class UIServiceSecurityImpl extends ConsoleServiceSecurityImpl {

    @Override
    public String askForPassword(@NotNull String title, String message, @Nullable String defPassword, boolean emptyPasswordAllowed) {
        final String[] result = new String[1];
        UIUtils.syncExec(() -> {
            // Try-with-resources closes the provider once the dialog has returned and its shell is
            // no longer needed.
            try (MainWindowProvider mainWindowProvider = new MainWindowProvider()) {
                result[0] = EnterPasswordDialog.askPassword(
                    mainWindowProvider.getActiveShell(), title, message, defPassword, true);
            }
        });
        // Because syncExec waits for the lambda to finish, result[0] is already set when it is
        // read here.
        return result[0];
    }

    @Override
    public String askForPassword(DBPProject project, String title, String message,
        String defPassword, boolean emptyPasswordAllowed) {
        final String[] result = new String[1];
        UIUtils.syncExec(() -> {
            try (MainWindowProvider mainWindowProvider = new MainWindowProvider()) {
                result[0] = EnterPasswordDialog.askPassword(
                        mainWindowProvider.getActiveShell(), project, title, message, defPassword, true);
            }
        });
        return result[0];
    }

    @Override
    public String askForNewPassword(@NotNull String title, @Nullable String defPassword) {
        final String[] result = new String[1];
        // Uses the active workbench shell directly rather than a MainWindowProvider, and passes
        // null as the dialog message.
        UIUtils.syncExec(() -> result[0] = NewPasswordDialog.getNewPassword(UIUtils.getActiveWorkbenchShell(), title, null, defPassword));
        return result[0];
    }

    @Override
    public String askForPasswordChange(@NotNull String title, @NotNull String currentPassword) {
        return null;
    }

    @Override
    public boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption) {
        // Any project that is not a DBPProjectAdvanced fails validation without showing a dialog.
        if (project instanceof DBPProjectAdvanced) {
            return validateProjectPassword((DBPProjectAdvanced) project, title, message, forceEncryption);
        }
        return false;
    }

    /**
     * promptUser receives forceEncryption from validatePassword. When it is false, a project
     * without password protection passes at once.
     */
    private boolean validateProjectPassword(DBPProjectAdvanced project, String title, String message, boolean promptUser) {
        boolean isSecured = CommonUtils.toBoolean(project.getProjectProperty("useProjectPassword"));
        if (!isSecured) {
            if (!promptUser) {
                return true;
            }
            if (!UIUtils.confirmAction(
                UIUtils.getActiveWorkbenchShell(),
                title,
                "Password view is unavailable if project configuration is not protected by master password.\nDo you want to enable project protection?",
                DBIcon.STATUS_WARNING))
            {
                return false;
            }
            // Only an RCPProject has an Eclipse project to attach the property dialog to, so other
            // projects fall through to false.
            if (project instanceof RCPProject) {
                PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(UIUtils.getActiveWorkbenchShell(),
                    ((RCPProject)project).getEclipseProject(), "com.renritor.preferences.projectSecurity", null, null);
                if (dialog.open() == IDialogConstants.OK_ID) {
                    // Recursing re-reads the property after OK. If protection is now on, the flow
                    // reaches the password prompt; if it is still off, the confirmation is shown
                    // again.
                    return validateProjectPassword(project, title, message, promptUser);
                }
            }
            return false;
        }

        // Calls the project-less overload above, so the prompt is not tied to the project.
        String password = askForPassword(title, message, null, false);
        if (password == null) {
            return false;
        }
        // The key is derived only from the typed password. A mismatch with the project's key shows
        // an error box and returns false.
        SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(password);
        if (!project.isValidSecretKey(key)) {
            UIUtils.showMessageBox(
                    UIUtils.getActiveWorkbenchShell(),
                    title,
                    "Incorrect password",
                    SWT.ERROR);
            return false;
        }
        return true;
    }

}
