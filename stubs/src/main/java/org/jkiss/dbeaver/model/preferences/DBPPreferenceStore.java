/*
 * Stand-in for the host platform's preference store interface.
 */
package org.jkiss.dbeaver.model.preferences;

import java.io.IOException;

/**
 * Key/value settings with defaults.
 */
public interface DBPPreferenceStore {

    boolean contains(String name);

    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    void setDefault(String name, String value);

    void setValue(String name, String value);

    void setValue(String name, boolean value);

    void setValue(String name, int value);

    void setToDefault(String name);

    /**
     * Whether a value changed since the store was loaded or saved.
     */
    boolean needsSaving();

    void save() throws IOException;
}
