/*
 * Stand-in for the host platform's result set column.
 */
package org.jkiss.dbeaver.model.data;

public class DBDAttributeBinding {

    private final int ordinalPosition;

    public DBDAttributeBinding(int ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }

    /**
     * The index of the column's value in a row.
     */
    public int getOrdinalPosition() {
        return ordinalPosition;
    }
}
