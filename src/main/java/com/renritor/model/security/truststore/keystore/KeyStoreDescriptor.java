/*
 * Immutable description of one keystore file. It holds the id used in preferences and lookups, a
 * label and description for display, the file path, the KeyStore type name, and whether a missing
 * file may be created on load. Only classes in its package can construct it.
 */
package com.renritor.model.security.truststore.keystore;

import java.nio.file.Path;

/**
 * A keystore file that can serve as the trust store.
 */
public class KeyStoreDescriptor {

    private final String id;
    private final String label;
    private final String description;
    private final Path path;
    private final String type;
    private final boolean modifiable;

    KeyStoreDescriptor(String id, String label, String description, Path path, String type, boolean modifiable) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.path = path;
        this.type = type;
        this.modifiable = modifiable;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Path getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public boolean isModifiable() {
        return modifiable;
    }
}
