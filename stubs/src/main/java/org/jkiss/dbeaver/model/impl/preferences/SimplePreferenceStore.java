/*
 * Stand-in for the host platform's preference stores: values over defaults, an optional parent
 * store consulted for unset keys, and a properties file the values are saved to.
 */
package org.jkiss.dbeaver.model.impl.preferences;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;

public class SimplePreferenceStore implements DBPPreferenceStore {

    private final Properties values = new Properties();
    private final Properties defaults = new Properties();
    @Nullable
    private final DBPPreferenceStore parent;
    @Nullable
    private final Path file;
    private boolean dirty;

    /**
     * @param parent store whose values stand for the keys this one does not hold
     * @param file   where values are loaded from and saved to
     */
    public SimplePreferenceStore(@Nullable DBPPreferenceStore parent, @Nullable Path file) {
        this.parent = parent;
        this.file = file;
        if (file != null && Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read preferences from " + file, e);
            }
        }
    }

    @Override
    public boolean contains(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        String value = values.getProperty(name);
        if (value == null && parent != null) {
            return parent.getString(name);
        }
        return value != null ? value : defaults.getProperty(name, "");
    }

    @Override
    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }

    @Override
    public int getInt(String name) {
        try {
            return Integer.parseInt(getString(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setDefault(String name, String value) {
        defaults.setProperty(name, value);
    }

    @Override
    public void setValue(String name, String value) {
        dirty |= !value.equals(values.setProperty(name, value));
    }

    @Override
    public void setValue(String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    @Override
    public void setValue(String name, int value) {
        setValue(name, String.valueOf(value));
    }

    @Override
    public void setToDefault(String name) {
        dirty |= values.remove(name) != null;
    }

    @Override
    public boolean needsSaving() {
        return dirty;
    }

    /**
     * The keys this store holds a value for.
     */
    public Set<String> getPropertyNames() {
        return values.stringPropertyNames();
    }

    @Override
    public void save() throws IOException {
        if (file == null) {
            return;
        }
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            values.store(out, null);
        }
        dirty = false;
    }
}
