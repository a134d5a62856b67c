/*
 * Stand-in for the host platform's preference helpers.
 */
package org.jkiss.dbeaver.utils;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

import java.io.IOException;

public class PrefUtils {

    private static final Log log = Log.getLog(PrefUtils.class);

    public static void savePreferenceStore(DBPPreferenceStore store) {
        try {
            store.save();
        } catch (IOException e) {
            log.error("Error saving preferences", e);
        }
    }
}
