package com.renritor.ee.runtime.ui.resultset;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;

/**
 * Document frame.
 * <p/>
 * Contains document information either in plain or visual representation.
 */
public interface IDocumentFrame {

    IResultSetController getController();

    DBDDocument getDocument();

    Composite getCanvas();

    Point getSize();

    /**
     * This is the offset in unscrolled canvas coordinates; painting subtracts the vertical scroll
     * offset.
     */
    int getTopOffset();

    boolean isSelected();

    boolean isSelectionActive();

    Point getSelectionStart();

    Point getSelectionEnd();
}
