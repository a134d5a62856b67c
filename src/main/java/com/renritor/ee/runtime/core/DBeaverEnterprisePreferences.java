package com.renritor.ee.runtime.core;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * The product's preferences, kept in the platform's preference store.
 */
public class DBeaverEnterprisePreferences {

    private DBeaverEnterprisePreferences() {
    }

    public static DBPPreferenceStore getPreferences() {
        return DBWorkbench.getPlatform().getPreferenceStore();
    }

    /**
     * Whether connection credentials are kept in the secure storage.
     */
    public static boolean useSecurePreferences() {
        return getPreferences().getBoolean(DBPDataSourceRegistry.PREF_SECURE_PASSWORD_STORAGE);
    }
}
