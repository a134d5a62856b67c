/*
 * Stand-in for the host platform's result set row: its values, its state and its changed cells.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

import java.util.Map;

public class ResultSetRow {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_ADDED = 2;
    public static final int STATE_REMOVED = 3;

    private final int visualNumber;
    private final Object[] values;
    private int state = STATE_NORMAL;
    /**
     * The original values of the changed cells; null while none changed.
     */
    @Nullable
    public Map<DBDAttributeBinding, Object> changes;

    public ResultSetRow(int visualNumber, Object[] values) {
        this.visualNumber = visualNumber;
        this.values = values;
    }

    /**
     * The zero-based number of the row as shown.
     */
    public int getVisualNumber() {
        return visualNumber;
    }

    public Object[] getValues() {
        return values;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
