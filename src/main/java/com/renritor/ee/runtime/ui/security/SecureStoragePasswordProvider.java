/*
 * Password provider for the Equinox secure storage that asks the user in a dialog on the UI
 * thread. It uses the two-entry dialog when the storage asks for a new password and the
 * single-entry dialog otherwise, and it answers null when the user cancels.
 */
package com.renritor.ee.runtime.ui.security;

import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;
import org.jkiss.dbeaver.ui.UIUtils;

import javax.crypto.spec.PBEKeySpec;

/**
 * The product's password of the secure storage, asked from the user.
 */
public class SecureStoragePasswordProvider extends PasswordProvider {

    private static final String TITLE = "Secure storage password";

    @Override
    public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
        // A set CREATE_NEW_PASSWORD bit in the type means the storage is creating a password, so
        // it must be chosen and confirmed.
        boolean newPassword = (passwordType & CREATE_NEW_PASSWORD) != 0;
        // One-element array so the UI-thread lambda can hand its result back to this method.
        String[] password = new String[1];
        // syncExec runs the dialog on the UI thread and waits for it to finish, so password[0] is
        // set before the next line.
        UIUtils.syncExec(() -> {
            // The provider is closed after the dialog, which disposes any hidden window it made.
            try (MainWindowProvider windowProvider = new MainWindowProvider()) {
                password[0] = newPassword
                    ? NewPasswordDialog.getNewPassword(windowProvider.getActiveShell(), TITLE, "Choose the password that protects the secure storage", null)
                    : EnterPasswordDialog.askPassword(windowProvider.getActiveShell(), TITLE, "Enter the password of the secure storage", null, false);
            }
        });
        // A null result from a cancelled dialog is passed on as null instead of a key.
        return password[0] == null ? null : new PBEKeySpec(password[0].toCharArray());
    }

    /**
     * A wrong password is asked for again.
     */
    @Override
    public boolean retryOnError(Exception e, IPreferencesContainer container) {
        return true;
    }
}
