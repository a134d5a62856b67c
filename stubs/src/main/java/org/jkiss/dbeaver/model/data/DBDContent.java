/*
 * Stand-in for the host platform's large value of a cell (text or binary content).
 */
package org.jkiss.dbeaver.model.data;

public interface DBDContent {

    byte[] getRawValue();

    void setRawValue(byte[] value);
}
