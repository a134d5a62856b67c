/*
 * Stand-in for the host platform's presentation that edits values in place.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.swt.widgets.Control;
import org.jkiss.code.Nullable;

public interface IResultSetEditor {

    /**
     * Opens the editor of the current value; returns its control.
     */
    @Nullable
    Control openValueEditor(boolean inline);
}
