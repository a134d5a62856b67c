package com.renritor.ee.runtime.security;

import com.renritor.model.DBPProjectAdvanced;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * The password service of a run without a user interface: it asks on the console.
 */
public class ConsoleServiceSecurityImpl implements UIServiceSecurity {

    @Nullable
    @Override
    public String askForPassword(@NotNull String title, String message, @Nullable String defPassword, boolean emptyPasswordAllowed) {
        String password = readPassword(title + (message == null ? "" : " - " + message));
        if (password == null || (password.isEmpty() && !emptyPasswordAllowed)) {
            return null;
        }
        return password;
    }

    @Nullable
    @Override
    public String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed) {
        return askForPassword(title + " [" + project.getName() + "]", message, defPassword, emptyPasswordAllowed);
    }

    /**
     * A new password typed twice; null when the two differ.
     */
    @Nullable
    @Override
    public String askForNewPassword(@NotNull String title, @Nullable String defPassword) {
        String password = askForPassword(title, "new password", defPassword, false);
        if (password == null || !password.equals(askForPassword(title, "repeat the new password", null, false))) {
            return null;
        }
        return password;
    }

    @Nullable
    @Override
    public String askForPasswordChange(@NotNull String title, @NotNull String currentPassword) {
        String oldPassword = askForPassword(title, "current password", null, true);
        return Objects.equals(oldPassword, currentPassword) ? askForNewPassword(title, null) : null;
    }

    /**
     * A project without a password passes unless encryption is required.
     */
    @Override
    public boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption) {
        if (!(project instanceof DBPProjectAdvanced advanced) || !advanced.isProjectPasswordUsed()) {
            return !forceEncryption;
        }
        String password = askForPassword(project, title, message, null, false);
        return password != null && advanced.isValidSecretKey(DefaultValueEncryptor.makeSecretKeyFromPassword(password));
    }

    @Override
    public void resetProjectPassword(DBPProject project) throws DBException {
        if (!(project instanceof DBPProjectAdvanced advanced)) {
            throw new DBException("Project '" + project.getName() + "' has no password");
        }
        advanced.setProjectPassword(null);
        advanced.setProjectProperty("useProjectPassword", false);
    }

    @Nullable
    private static String readPassword(String prompt) {
        Console console = System.console();
        if (console != null) {
            char[] password = console.readPassword("%s: ", prompt);
            return password == null ? null : new String(password);
        }
        System.out.print(prompt + ": ");
        try {
            return new BufferedReader(new InputStreamReader(System.in)).readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
