/*
 * Stand-in for the host platform's value display formats.
 */
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI,
    EDIT,
    NATIVE
}
