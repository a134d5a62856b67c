/*
 * Stand-in for the host platform's result set model: its rows and the column that holds the
 * documents.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

import java.util.HashMap;
import java.util.List;

public class ResultSetModel {

    private final List<ResultSetRow> rows;
    @Nullable
    private final DBDAttributeBinding documentAttribute;

    public ResultSetModel(List<ResultSetRow> rows, @Nullable DBDAttributeBinding documentAttribute) {
        this.rows = rows;
        this.documentAttribute = documentAttribute;
    }

    public int getRowCount() {
        return rows.size();
    }

    public ResultSetRow getRow(int index) {
        return rows.get(index);
    }

    @Nullable
    public DBDAttributeBinding getDocumentAttribute() {
        return documentAttribute;
    }

    /**
     * Sets a cell, keeping its first original value among the row's changes.
     */
    public void updateCellValue(DBDAttributeBinding attribute, ResultSetRow row, Object value, boolean updatePresentation) {
        Object[] values = row.getValues();
        if (row.changes == null) {
            row.changes = new HashMap<>();
        }
        row.changes.putIfAbsent(attribute, values[attribute.getOrdinalPosition()]);
        values[attribute.getOrdinalPosition()] = value;
    }
}
