/*
 * Stand-in for the host platform's desktop workspace. The local user owns it, so every realm
 * permission is granted, and secret providers are enabled.
 */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.auth.SMSession;

import java.nio.file.Path;

public class DBPWorkspaceDesktop {

    private final Path path;
    private final SMSession session = new SMSession(System.getProperty("user.name"));

    DBPWorkspaceDesktop(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public boolean isEnabledSecretProviders() {
        return true;
    }

    public boolean hasRealmPermission(String permission) {
        return true;
    }

    public SMSession getWorkspaceSession() {
        return session;
    }
}
