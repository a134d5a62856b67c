/*
 * Stand-in for the host platform's connection: its settings, credentials and own preference
 * store, saved by its registry.
 */
package org.jkiss.dbeaver.registry;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.impl.preferences.SimplePreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;

import java.util.Properties;

public class DataSourceDescriptor implements DBPDataSourceContainer, IAdaptable {

    private static final String PREF_PREFIX = "pref.";

    private final String id;
    private final String name;
    private final DBPConnectionConfiguration connectionConfiguration = new DBPConnectionConfiguration();
    private final SimplePreferenceStore preferenceStore;

    public DataSourceDescriptor(DBPDataSourceRegistry registry, String id, String name) {
        this.id = id;
        this.name = name;
        this.preferenceStore = new SimplePreferenceStore(DBWorkbench.getPlatform().getPreferenceStore(), null) {
            @Override
            public void save() {
                registry.flushConfig();
            }
        };
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(this) ? adapter.cast(this) : null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    @Override
    public SimplePreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    /**
     * Writes the connection under the prefix; the credentials only when they are not kept in a
     * secret store.
     */
    public void saveTo(Properties props, String prefix, boolean withCredentials) {
        putIfSet(props, prefix + "host", connectionConfiguration.getHostName());
        putIfSet(props, prefix + "port", connectionConfiguration.getHostPort());
        if (withCredentials) {
            putIfSet(props, prefix + "user", connectionConfiguration.getUserName());
            putIfSet(props, prefix + "password", connectionConfiguration.getUserPassword());
        }
        for (String key : preferenceStore.getPropertyNames()) {
            props.setProperty(prefix + PREF_PREFIX + key, preferenceStore.getString(key));
        }
    }

    public void loadFrom(Properties props, String prefix) {
        connectionConfiguration.setHostName(props.getProperty(prefix + "host"));
        connectionConfiguration.setHostPort(props.getProperty(prefix + "port"));
        connectionConfiguration.setUserName(props.getProperty(prefix + "user"));
        connectionConfiguration.setUserPassword(props.getProperty(prefix + "password"));
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix + PREF_PREFIX)) {
                preferenceStore.setValue(key.substring(prefix.length() + PREF_PREFIX.length()), props.getProperty(key));
            }
        }
    }

    protected static void putIfSet(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }
}
