/*
 * Immutable registry entry pairing a provider id and display label with the provider instance
 * whose factory creates that provider's configurations. Only classes in its package can construct
 * it, and the registry builds a fixed list of them.
 */
package com.renritor.model.datasource.parameters.registry;

import com.renritor.model.datasource.parameters.DBPParametersProvider;

/**
 * A registered secret parameters provider.
 */
public class DBPParametersProviderDescriptor {

    private final String id;
    private final String label;
    private final DBPParametersProvider instance;

    DBPParametersProviderDescriptor(String id, String label, DBPParametersProvider instance) {
        this.id = id;
        this.label = label;
        this.instance = instance;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public DBPParametersProvider getInstance() {
        return instance;
    }
}
