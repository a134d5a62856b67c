/*
 * Stand-in for the host platform's presentation of a result set.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public interface IResultSetPresentation extends ISelectionProvider {

    enum RowPosition {
        FIRST,
        PREVIOUS,
        NEXT,
        LAST,
        CURRENT
    }

    void createPresentation(@NotNull IResultSetController controller, @NotNull Composite parent);

    IResultSetController getController();

    Control getControl();

    void refreshData(boolean refreshMetadata, boolean append, boolean keepState);

    void formatData(boolean refreshData);

    void clearMetaData();

    void updateValueView();

    void changeMode(boolean recordMode);

    void scrollToRow(@NotNull RowPosition position);

    @Nullable
    DBDAttributeBinding getCurrentAttribute();

    @Nullable
    String copySelectionToString(ResultSetCopySettings settings);

    void pasteFromClipboard(boolean textFormat);
}
