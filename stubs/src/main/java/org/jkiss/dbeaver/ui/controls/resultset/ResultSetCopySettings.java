/*
 * Stand-in for the host platform's copy options.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public class ResultSetCopySettings {

    private final boolean copyHeader;
    private final DBDDisplayFormat format;

    public ResultSetCopySettings(boolean copyHeader, DBDDisplayFormat format) {
        this.copyHeader = copyHeader;
        this.format = format;
    }

    public boolean isCopyHeader() {
        return copyHeader;
    }

    public DBDDisplayFormat getFormat() {
        return format;
    }
}
