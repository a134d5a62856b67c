/*
 * Base for provider configurations. It holds a fixed provider id, an id and a display name set
 * after construction, and a map of string properties that subclasses read and write through typed
 * accessors. The registry saves the map entry by entry and fills it back in on load.
 */
package com.renritor.model.datasource.parameters;

import org.jkiss.code.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named configuration of a secret parameters provider. Provider-specific settings are kept as
 * string properties, which the provider registry saves.
 */
public class DBPParametersConfiguration {

    private final String providerId;
    private String configurationId;
    private String configurationName;
    /**
     * Returned live by getProperties, so the registry's loader writes into this map directly.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    public DBPParametersConfiguration(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Nullable
    protected String getProperty(String name) {
        return properties.get(name);
    }

    protected void setProperty(String name, @Nullable String value) {
        // A null value removes the key rather than storing null, so getProperty then returns null
        // and the registry never passes a null value to Properties, which rejects nulls.
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public boolean isGlobalConfiguration() {
        return Boolean.parseBoolean(getProperty("global"));
    }

    public void setGlobalConfiguration(boolean global) {
        setProperty("global", String.valueOf(global));
    }
}
