/*
 * Stand-in for the host platform's UI icon constants, drawn as glyphs by the stand-in icon cache.
 */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;

public class UIIcon {

    public static final DBIcon TREE_EXPAND = new DBIcon("\u25B8");
    public static final DBIcon TREE_COLLAPSE = new DBIcon("\u25BE");
    public static final DBIcon REFRESH = new DBIcon("\u21BB");
    public static final DBIcon DROP_DOWN = new DBIcon("\u2026");
    public static final DBIcon ADD = new DBIcon("+");
    public static final DBIcon EDIT = new DBIcon("\u270E");
    public static final DBIcon DELETE = new DBIcon("\u00D7");
}
