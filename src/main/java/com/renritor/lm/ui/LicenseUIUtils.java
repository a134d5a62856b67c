/*
 * Gives the installation a stable client id. The first call generates a random UUID and saves it
 * to the platform preference store, and every later call reads that saved value back.
 */
package com.renritor.lm.ui;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.PrefUtils;

import java.util.UUID;

public class LicenseUIUtils {

    private static final String PREF_CLIENT_ID = "lm.client.id";

    /**
     * Id of this installation, made once and kept in the platform preferences.
     */
    public static synchronized String getClientId() {
        DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
        String clientId = store.getString(PREF_CLIENT_ID);
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            store.setValue(PREF_CLIENT_ID, clientId);
            // The store is saved at once, so a restart does not produce a new id.
            PrefUtils.savePreferenceStore(store);
        }
        return clientId;
    }
}
