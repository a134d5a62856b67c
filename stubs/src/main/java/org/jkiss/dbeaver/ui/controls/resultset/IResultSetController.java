/*
 * Stand-in for the host platform's result set viewer, as its presentations see it.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jkiss.code.Nullable;

public interface IResultSetController {

    ResultSetSite getSite();

    ResultSetModel getModel();

    @Nullable
    ResultSetRow getCurrentRow();

    void setCurrentRow(@Nullable ResultSetRow row);

    boolean isRecordMode();

    Color getDefaultForeground();

    Color getDefaultBackground();

    /**
     * Refreshes the enabled state of the viewer's actions.
     */
    void updateEditControls();

    /**
     * Keeps the viewer's actions off while the control has the focus.
     */
    void lockActionsByControl(Control control);
}
