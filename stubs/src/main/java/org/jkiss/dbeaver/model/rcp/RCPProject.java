/*
 * Stand-in for the host platform's project of the resources workspace: its settings and
 * connections are files in the project folder.
 */
package org.jkiss.dbeaver.model.rcp;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;
import org.jkiss.dbeaver.model.impl.preferences.SimplePreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.PrefUtils;

import java.nio.file.Path;

public class RCPProject implements DBPProject {

    private static final Log log = Log.getLog(RCPProject.class);

    private final DBPWorkspaceDesktop workspace;
    private final IProject eclipseProject;
    private SimplePreferenceStore settings;
    @Nullable
    private DBPDataSourceRegistry dataSourceRegistry;

    public RCPProject(DBPWorkspaceDesktop workspace, IProject eclipseProject) {
        this.workspace = workspace;
        this.eclipseProject = eclipseProject;
    }

    public IProject getEclipseProject() {
        return eclipseProject;
    }

    /**
     * The folder of the project's own configuration files.
     */
    public Path getMetadataFolder() {
        return workspace.getPath().resolve(eclipseProject.getName()).resolve(".dbeaver");
    }

    @Override
    public String getId() {
        return eclipseProject.getName();
    }

    @Override
    public String getName() {
        return eclipseProject.getName();
    }

    @Override
    public String getDisplayName() {
        return eclipseProject.getName();
    }

    @Override
    public synchronized void ensureOpen() {
        try {
            if (eclipseProject.exists() && !eclipseProject.isOpen()) {
                eclipseProject.open(null);
            }
        } catch (CoreException e) {
            log.error("Cannot open project " + getName(), e);
        }
        if (dataSourceRegistry == null && eclipseProject.isOpen()) {
            dataSourceRegistry = new DBPDataSourceRegistry(this, getMetadataFolder().resolve("data-sources.properties"));
        }
    }

    private synchronized SimplePreferenceStore getSettings() {
        if (settings == null) {
            settings = new SimplePreferenceStore(null, getMetadataFolder().resolve("project-settings.properties"));
        }
        return settings;
    }

    @Nullable
    @Override
    public Object getProjectProperty(String name) {
        return getSettings().contains(name) ? getSettings().getString(name) : null;
    }

    @Override
    public void setProjectProperty(String name, @Nullable Object value) {
        if (value == null) {
            getSettings().setToDefault(name);
        } else {
            getSettings().setValue(name, value.toString());
        }
        PrefUtils.savePreferenceStore(getSettings());
    }

    @Nullable
    @Override
    public DBPDataSourceRegistry getDataSourceRegistry() {
        return dataSourceRegistry;
    }

    @Override
    public boolean isUseSecretStorage() {
        return DBWorkbench.getPlatform().getPreferenceStore().getBoolean(DBPDataSourceRegistry.PREF_SECURE_PASSWORD_STORAGE);
    }

    @Override
    public boolean isEncryptedProject() {
        return Boolean.parseBoolean((String) getProjectProperty("secureProject"));
    }
}
