/*
 * Example plug-in (not the product): plays the host's result set viewer for a few rows of
 * documents.
 */
package example.documents;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetSite;

public class ExampleController implements IResultSetController {

    private final Shell shell;
    private final ResultSetSite site;
    private final ResultSetModel model;
    private final boolean recordMode;
    @Nullable
    private ResultSetRow currentRow;

    public ExampleController(Shell shell, ResultSetModel model, boolean recordMode) {
        this.shell = shell;
        this.site = new ResultSetSite(shell);
        this.model = model;
        this.recordMode = recordMode;
        this.currentRow = model.getRowCount() > 0 ? model.getRow(0) : null;
    }

    @Override
    public ResultSetSite getSite() {
        return site;
    }

    @Override
    public ResultSetModel getModel() {
        return model;
    }

    @Nullable
    @Override
    public ResultSetRow getCurrentRow() {
        return currentRow;
    }

    @Override
    public void setCurrentRow(@Nullable ResultSetRow row) {
        this.currentRow = row;
    }

    @Override
    public boolean isRecordMode() {
        return recordMode;
    }

    @Override
    public Color getDefaultForeground() {
        return shell.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    @Override
    public Color getDefaultBackground() {
        return shell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    @Override
    public void updateEditControls() {
    }

    @Override
    public void lockActionsByControl(Control control) {
    }
}
