/*
 * Stand-in for the host platform's password service interface.
 */
package org.jkiss.dbeaver.runtime.ui;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;

public interface UIServiceSecurity {

    @Nullable
    String askForPassword(@NotNull String title, String message, @Nullable String defPassword, boolean emptyPasswordAllowed);

    @Nullable
    String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed);

    @Nullable
    String askForNewPassword(@NotNull String title, @Nullable String defPassword);

    @Nullable
    String askForPasswordChange(@NotNull String title, @NotNull String currentPassword);

    /**
     * Asks for the project's password and tells whether it is the right one.
     */
    boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption);

    /**
     * Removes the project's password protection.
     */
    void resetProjectPassword(DBPProject project) throws DBException;
}
