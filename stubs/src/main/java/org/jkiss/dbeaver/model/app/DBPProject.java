/*
 * Stand-in for the host platform's project interface.
 */
package org.jkiss.dbeaver.model.app;

import org.jkiss.code.Nullable;

public interface DBPProject {

    String getId();

    String getName();

    String getDisplayName();

    /**
     * Opens the project and loads its connections.
     */
    void ensureOpen();

    @Nullable
    Object getProjectProperty(String name);

    void setProjectProperty(String name, @Nullable Object value);

    /**
     * The project's connections; null while they are not loaded.
     */
    @Nullable
    DBPDataSourceRegistry getDataSourceRegistry();

    /**
     * Whether the project's credentials are kept in the secret storage.
     */
    boolean isUseSecretStorage();

    boolean isEncryptedProject();
}
