/*
 * Stand-in for the host platform's desktop platform: the workspace folder under the user's home,
 * its preference store and its workspace of projects.
 */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.impl.preferences.SimplePreferenceStore;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

import java.nio.file.Path;

public class DBPPlatformDesktop {

    private static DBPPlatformDesktop instance;

    private final Path workspacePath = Path.of(System.getProperty("user.home"), "workspace");
    private final DBPApplication application = new DBPApplication();
    private final DBPPreferenceStore preferenceStore =
        new SimplePreferenceStore(null, workspacePath.resolve(".metadata").resolve("platform.prefs"));
    private DBPWorkspaceDesktop workspace;

    public static synchronized DBPPlatformDesktop getInstance() {
        if (instance == null) {
            instance = new DBPPlatformDesktop();
        }
        return instance;
    }

    private DBPPlatformDesktop() {
        preferenceStore.setDefault("security.jce.bc", "true");
    }

    public Path getWorkspacePath() {
        return workspacePath;
    }

    public DBPApplication getApplication() {
        return application;
    }

    public DBPPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public synchronized DBPWorkspaceDesktop getWorkspace() {
        if (workspace == null) {
            workspace = new DBPWorkspaceDesktop(workspacePath);
        }
        return workspace;
    }
}
