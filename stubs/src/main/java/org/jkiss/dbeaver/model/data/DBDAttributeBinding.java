/*
 * Stand-in for the host platform's result set column.
 */
package org.jkiss.dbeaver.model.data;

public class DBDAttributeBinding {

    private final String name;
    private final int ordinalPosition;

    public DBDAttributeBinding(String name, int ordinalPosition) {
        this.name = name;
        this.ordinalPosition = ordinalPosition;
    }

    public String getName() {
        return name;
    }

    /**
     * The index of the column's value in a row.
     */
    public int getOrdinalPosition() {
        return ordinalPosition;
    }
}
