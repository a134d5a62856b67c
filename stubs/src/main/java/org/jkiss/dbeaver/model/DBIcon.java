/*
 * Stand-in for the host platform's icon constants. The location is the glyph that the stand-in
 * icon cache draws.
 */
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {

    public static final DBIcon STATUS_WARNING = new DBIcon("!");

    private final String location;

    public DBIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
