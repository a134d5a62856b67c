/*
 * Stand-in for the licence manager's product descriptor.
 */
package org.jkiss.lm;

public class LMProduct {

    private final String id;
    private final String name;
    private final String version;

    public LMProduct(String id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
