/*
 * Stand-in for the host platform's connection interface.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public interface DBPDataSourceContainer {

    String getId();

    String getName();

    DBPConnectionConfiguration getConnectionConfiguration();

    /**
     * The connection's own settings; keys it does not hold fall back to the global store.
     */
    DBPPreferenceStore getPreferenceStore();
}
