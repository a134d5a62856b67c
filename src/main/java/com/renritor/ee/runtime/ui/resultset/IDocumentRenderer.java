/*
 * Sizes, draws, edits and exports one document inside a frame. The frame divides mouse pixels by
 * the char width and line height to get column and line positions.
 */
package com.renritor.ee.runtime.ui.resultset;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public interface IDocumentRenderer {

    Point computeSize(GC gc);

    int getLineHeight();

    int getCharWidth();

    void paintDocument(@NotNull GC gc, @NotNull Canvas canvas, @NotNull Rectangle bounds);

    void createEditor(@NotNull Canvas editorFrame, @NotNull Rectangle bounds);

    void dispose();

    void getContents(@NotNull StringBuilder text, @NotNull IDocumentFrame frame, @NotNull DBDDisplayFormat format);

    /**
     * Returning true tells the frame that the click changed the layout, so it recomputes its size.
     */
    boolean handleMouseDown(MouseEvent e, Point position);
}
