/*
 * Draws one result-set row's document value as a framed block on the presentation's shared canvas,
 * with a header holding the row number, document id and creation time, and supports text
 * selection, content toggling and in-place editing. setRow takes the document from the row's cell,
 * building one from raw content through the presentation when needed, and setDocument swaps in a
 * renderer made for it. updateSizes fills in size, which stays zero until it runs. The
 * presentation places the frame with setTopOffset and draws it with paintFrame. Mouse handlers
 * turn pixels into character and line positions for the renderer and the selection. showEditor
 * lays an editor and Save/Cancel buttons over the frame, and saving reads the editor's storage
 * back into the document and the row's cell.
 */
package com.renritor.ee.runtime.ui.resultset;

import com.renritor.ee.runtime.internal.ui.resultset.ResultsetMessages;

import java.io.InputStream;
import java.util.Date;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.utils.CommonUtils;

/**
 * Document frame.
 * <p/>
 * Contains document information either in plain or visual representation.
 */
class DocumentFrame implements IDocumentFrame {

    /**
     * Margin and border are each added twice to both dimensions in updateSizes, so a frame is 20
     * pixels wider and taller than its content plus header.
     */
    private static final int FRAME_MARGIN = 5;
    private static final int FRAME_BORDER = 5;

    private final AbstractDocumentPresentation presentation;
    private int frameNumber;

    /**
     * Null means no renderer was made for this row, and the header then shows the title
     * "Document".
     */
    @Nullable
    private DBDDocument document;
    // In case of content value we need it to update
    private DBDContent content;
    /**
     * Set only by setDocument: created by the presentation for a non-null document and null
     * otherwise.
     */
    private IDocumentRenderer renderer;

    /**
     * Vertical position of the frame before scrolling; getBounds and createTextPosition subtract
     * the presentation's vertical offset from or with it.
     */
    private int topOffset = 0;
    /**
     * Replaced on each updateSizes with the large font height plus 20.
     */
    private int headerHeight = 20; // Just a default
    private Point size = new Point(0, 0);

    private ResultSetRow row;
    /**
     * Character and line positions when a renderer exists, raw pixel coordinates when it does not.
     */
    private Point selectionStart, selectionEnd;
    /**
     * True from a left-button press that was not taken by the renderer until the next mouse up;
     * while true, mouse moves extend selectionEnd.
     */
    private boolean selectionActive;

    private Composite editorFrame;
    private IEditorPart editor;
    /**
     * True from a successful showEditor until closeEditor; paintFrame draws an extra border while
     * it is set.
     */
    private boolean editMode;
    private Composite buttonsPanel;

    DocumentFrame(AbstractDocumentPresentation presentation, int frameNumber) {
        this.presentation = presentation;
        this.frameNumber = frameNumber;
    }

    public int getFrameNumber()
    {
        return frameNumber;
    }

    public ResultSetRow getRow() {
        return row;
    }

    @Override
    public boolean isSelected() {
        // Identity comparison, so the frame counts as selected only when the controller's current
        // row is this exact row object.
        return presentation.getController().getCurrentRow() == row;
    }

    void setDocument(ResultSetRow row, DBDDocument document) {
        // Passing the same document instance again keeps the existing renderer and its state. A
        // null document always goes through, so the row is still updated.
        if (document != null && document == this.document) {
            return;
        }
        // The old renderer is disposed before a new one replaces it.
        if (renderer != null) {
            renderer.dispose();
        }

        this.row = row;
        this.document = document;
        if (document != null) {
            this.renderer = presentation.createRenderer(this);
        } else {
            this.renderer = null;
        }
    }

    /**
     * Dropping the reference means the next setDocument with any non-null document builds a new
     * renderer.
     */
    public void dispose() {
        this.document = null;
    }

    public void setRow(DBDAttributeBinding column, ResultSetRow row) {
        // The cell is picked by the column's ordinal position in the row's value array.
        Object cellValue = row.getValues()[column.getOrdinalPosition()];
        // Cleared first so that only a content cell leaves it set; saveEditorChanges then writes
        // this content object back instead of the document.
        content = null;
        if (cellValue instanceof DBDDocument) {
            setDocument(row, (DBDDocument) cellValue);
        } else if (cellValue instanceof DBDContent) {
            content = (DBDContent) cellValue;
            setDocument(row, presentation.createDocumentFromContent(content));
        } else {
            setDocument(row, null);
        }
    }

    /**
     * Runs outside painting, so it makes its own GC on the canvas and disposes it in finally, then
     * asks the presentation to update its measures for the new size.
     */
    private void updateSizesOnStructChange() {
        // Update frame sizes and repaint
        GC gc = new GC(presentation.getControl());
        try {
            updateSizes(gc, false);
        } finally {
            gc.dispose();
        }
        presentation.updateMeasures(false);
    }

    public void updateSizes(GC gc, boolean adjustFrameMinSize) {
        // Example: a 16-pixel large font gives a 36-pixel header.
        headerHeight = UIUtils.getFontHeight(presentation.getLargeFont()) + 20;

        // Without a renderer the frame holds only the header.
        if (renderer == null) {
            size = new Point(0, headerHeight);
        } else {
            size = renderer.computeSize(gc);
        }
        // Example: a renderer size of 300x200 with a 36-pixel header becomes 320x256.
        size.x += 2 * (FRAME_MARGIN + FRAME_BORDER);
        size.y += 2 * (FRAME_MARGIN + FRAME_BORDER) + headerHeight;

        // The client area height is the least height, so a shorter frame fills the visible area
        // and a taller one keeps its whole content.
        if (adjustFrameMinSize) {
            // Assign minimum frame size
            Rectangle clientArea = presentation.getControl().getClientArea();
            size.y = Math.max(size.y, clientArea.height);
        }
    }

    public Composite getEditorFrame() {
        return editorFrame;
    }

    /**
     * A null editorFrame means no editor is shown, so there is nothing to place.
     */
    public void updateEditorBounds() {
        if (editorFrame == null) {
            return;
        }

        Rectangle bounds = getBounds(presentation.getControl().getClientArea());
        // The buttons sit in the frame's top-right corner, inset by the margin plus 2 pixels from
        // the right and top edges.
        Point buttonsSize = buttonsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        buttonsPanel.setBounds(
            bounds.x + bounds.width - buttonsSize.x - FRAME_MARGIN - 2,
            bounds.y + FRAME_MARGIN + 2,
            buttonsSize.x, buttonsSize.y);

        // Example: with bounds 500x300 at 0,0 and a 36-pixel header, the editor goes to 9,43 and
        // is 482x250 in size.
        bounds.x += FRAME_MARGIN + 4;
        bounds.y += FRAME_MARGIN + 2 + headerHeight;
        bounds.height -= 2 * FRAME_MARGIN + 4 + headerHeight;
        bounds.width -= 2 * (FRAME_MARGIN + 4);

        editorFrame.setBounds(bounds);
        // showEditor calls this before the editor exists, so the layout pass runs only on later
        // calls.
        if (editor != null) {
            editorFrame.layout(true, true);
            buttonsPanel.layout();
        }
    }

    @Override
    public IResultSetController getController() {
        return presentation.getController();
    }

    @Override
    public DBDDocument getDocument() {
        return document;
    }

    @Override
    public Composite getCanvas() {
        return presentation.getControl();
    }

    @Override
    public Point getSize() {
        return size;
    }

    @Override
    public int getTopOffset()
    {
        return topOffset;
    }

    public void setTopOffset(int topOffset)
    {
        this.topOffset = topOffset;
    }

    @Override
    public Point getSelectionStart()
    {
        return selectionStart;
    }

    @Override
    public Point getSelectionEnd()
    {
        return selectionEnd;
    }

    @Override
    public boolean isSelectionActive()
    {
        return selectionActive;
    }

    public boolean isInPosition(int x, int y)
    {
        // topOffset is compared with no scroll offset applied, so x and y must be in unscrolled
        // canvas coordinates. x is checked against the left margin only.
        return y >= topOffset + FRAME_MARGIN &&
            y <= topOffset + size.y - FRAME_MARGIN &&
            x >= FRAME_MARGIN;
    }

    @NotNull
    public Rectangle getBounds(Rectangle clientArea)
    {
        // Scroll offsets are subtracted to get visible coordinates, and the width is widened to at
        // least the client area so the frame spans the visible width.
        return new Rectangle(
            -presentation.getHorizontalOffset(),
            topOffset - presentation.getVerticalOffset(),
            Math.max(size.x, clientArea.width),
            size.y);
    }

    /**
     * Changes the caller's bounds in place; after return it holds the document body area.
     */
    public void paintFrame(GC gc, Canvas canvas, Rectangle bounds) {
        bounds.x += FRAME_MARGIN;
        bounds.y += FRAME_MARGIN;
        bounds.height -= 2 * FRAME_MARGIN;
        bounds.width -= 2 * FRAME_MARGIN;

        // Fill background
        Color bg = presentation.getBackgroundNormal();
        // Added and removed states win over a change to the current attribute.
        if (row.getState() == ResultSetRow.STATE_ADDED) {
            bg = presentation.getBackgroundAdded();
        } else if (row.getState() == ResultSetRow.STATE_REMOVED) {
            bg = presentation.getBackgroundDeleted();
        } else if (row.changes != null && row.changes.containsKey(presentation.getCurrentAttribute())) {
            bg = presentation.getBackgroundModified();
        }
        gc.setBackground(bg);
        gc.fillRectangle(bounds);

        gc.setForeground(presentation.getColorShadow());
        gc.drawRectangle(bounds);
        // Selection adds an inner outline 1 pixel in, and edit mode adds another 2 pixels in.
        if (isSelected()) {
            gc.setForeground(presentation.getColorForeground());
            gc.drawRectangle(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
        }
        if (editMode) {
            gc.setForeground(presentation.getEditBorderColor());
            gc.drawRectangle(bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height - 4);
        }

        // A second margin inset for the content; only x, y and height shrink here.
        bounds.x += FRAME_MARGIN;
        bounds.y += FRAME_MARGIN;
        bounds.height -= 2 * FRAME_MARGIN;

        // Draw header
        if (bounds.y + headerHeight >= 0) {
            String docID = getDocumentId();

            gc.setForeground(presentation.getColorForeground());
            gc.setFont(presentation.getLargeFont());
            // Visual numbers are zero-based, so row 0 is titled "[1] ".
            String docTitle = "[" + (row.getVisualNumber() + 1) + "] " + docID;
            Point titleSize = gc.stringExtent(docTitle);
            gc.drawText(docTitle, bounds.x + FRAME_MARGIN, bounds.y);

            gc.setForeground(presentation.getColorShadow());
            gc.setFont(presentation.getSmallFont());

            if (document != null) {
                Date createTime = (Date)document.getDocumentProperty("createTime");
                if (createTime != null) {
                    gc.drawText(
                        createTime.toString(),
                        bounds.x + FRAME_MARGIN + titleSize.x + 20,
                        bounds.y);
                }
            }
            // A rule under the header from the left inset to about half the frame width.
            gc.drawLine(
                bounds.x + FRAME_MARGIN,
                bounds.y + headerHeight - FRAME_MARGIN,
                bounds.width / 2 - FRAME_MARGIN,
                bounds.y + headerHeight - FRAME_MARGIN);
        }

        // The rest of bounds, below the header, is handed to the renderer.
        bounds.y += headerHeight;
        bounds.height -= headerHeight;

        // Paint document
        gc.setForeground(presentation.getColorForeground());
        gc.setFont(canvas.getFont());
        if (renderer != null) {
            renderer.paintDocument(gc, canvas, bounds);
        }
        // Resets the background to the canvas's own so that later drawing with this GC does not
        // use the row color.
        gc.setBackground(canvas.getBackground());
    }

    private String getDocumentId() {
        // Falls back to "Document" when there is no document or it has no id property.
        Object id = document == null ? null : document.getDocumentProperty("id");
        if (id == null) {
            return "Document";
        }
        return CommonUtils.toString(id);
    }

    public String convertToString(boolean header, DBDDisplayFormat format) {
        // Returns null when no renderer exists. A header adds the id on its own line.
        if (renderer != null) {
            StringBuilder text = new StringBuilder(128);
            if (header) {
                text.append(getDocumentId()).append("\n");
            }
            renderer.getContents(text, this, format);
            return text.toString();
        }
        return null;
    }

    void onMouseMove(MouseEvent e) {
        if (selectionActive) {
            selectionEnd = createTextPosition(e);
            presentation.getControl().redraw();
        }
    }

    /**
     * Without a renderer the click is not consumed.
     */
    boolean handleDoubleClick(MouseEvent e) {
        // A true result from the renderer means the click changed the content layout, so sizes are
        // recomputed and the click counts as handled.
        if (renderer != null && renderer.handleMouseDown(e, createTextPosition(e))) {
            // Content toggled
            updateSizesOnStructChange();
            return true;
        }
        return false;
    }

    void onMouseDown(MouseEvent e) {
        // Only the left button selects or toggles.
        if (e.button != 1) {
            return;
        }
        Point position = createTextPosition(e);
        if (renderer != null && renderer.handleMouseDown(e, position)) {
            // Content toggled
            updateSizesOnStructChange();
        } else {
            // MOD2 is Shift: a Shift-click extends an existing selection, while any other click
            // starts a new empty one at the click point.
            boolean shiftPressed = (e.stateMask & SWT.MOD2) != 0;
            if (shiftPressed && selectionStart != null) {
                selectionEnd = position;
            } else {
                selectionStart = position;
                selectionEnd = selectionStart;
            }
            selectionActive = true;
        }
        presentation.getControl().redraw();
    }

    void onMouseUp(MouseEvent e) {
        // A Shift release moves the selection end to the release point. The drag ends either way.
        boolean shiftPressed = (e.stateMask & SWT.MOD2) != 0;
        if (shiftPressed) {
            selectionEnd = createTextPosition(e);
        }
        selectionActive = false;
    }

    /**
     * Example: char width 8, line height 16, header 36, topOffset 100 and no scrolling map a click
     * at 90,200 to ((90-10)/8, (200-100-10-36)/16) = (10,3). Integer division truncates, and
     * clicks above the content give 0 or negative lines.
     */
    private Point createTextPosition(MouseEvent e) {
        if (renderer == null) {
            return new Point(e.x, e.y);
        }
        return new Point(
            (e.x + presentation.getHorizontalOffset() - FRAME_MARGIN - FRAME_BORDER) / renderer.getCharWidth(),
            (e.y + presentation.getVerticalOffset() - topOffset - FRAME_MARGIN - FRAME_BORDER - headerHeight) / renderer.getLineHeight());
    }

    public void showEditor()
        throws DBException
    {
        // A second call only refocuses the open editor.
        if (editor != null) {
            editor.setFocus();
            return;
        }

        // With no document, a new one is created so there is something to edit and save.
        if (document == null) {
            document = presentation.createNewDocument();
        }

        final Canvas canvas = presentation.getControl();
        {
            // The buttons are placed on the canvas itself rather than inside editorFrame, and
            // updateEditorBounds positions them.
            buttonsPanel = new Composite(canvas, SWT.TRANSPARENT);
            buttonsPanel.setLayout(new RowLayout());

            Button btnSave = new Button(buttonsPanel, SWT.PUSH);
            btnSave.setText(ResultsetMessages.DocumentFrame_button_save_text);
            btnSave.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The editor closes only if saving succeeded, so a failed save keeps the edits
                    // on screen.
                    if (saveEditorChanges()) {
                        presentation.closeEditor();
                    }
                }
            });

            Button btnCancel = new Button(buttonsPanel, SWT.PUSH);
            btnCancel.setText(ResultsetMessages.DocumentFrame_button_cancel_text);
            btnCancel.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    presentation.closeEditor();
                    presentation.getControl().redraw();
                }
            });
        }

        editorFrame = new Composite(canvas, SWT.NONE);
        editorFrame.setLayout(new FillLayout());
        // Bounds are set before the editor is created, and layout is deferred until the editor
        // exists.
        updateEditorBounds();

        editor = presentation.createEditor(editorFrame, document);
        // Locks the controller's actions to the editor frame while editing, then refreshes the
        // edit controls.
        presentation.getController().lockActionsByControl(editorFrame);
        presentation.getController().updateEditControls();
        editMode = true;
    }

    private boolean saveEditorChanges()
    {
        // The editor is saved first so that its storage holds the edited text that is read back
        // below.
        editor.doSave(new NullProgressMonitor());
        if (document != null) {
            try {
                IEditorInput editorInput = editor.getEditorInput();
                IStorage editorStorage = editorInput.getAdapter(IStorage.class);
                if (editorStorage == null) {
                    throw new DBException(ResultsetMessages.DocumentFrame_e_no_storage + editorInput);
                }
                try (InputStream data = editorStorage.getContents()) {
                    // The storage contents are decoded as UTF-8.
                    document.updateDocument(new VoidProgressMonitor(), data, "UTF-8");
                }
                DBDAttributeBinding docAttribute = presentation.getCurrentAttribute();
                if (docAttribute == null) {
                    throw new DBException(ResultsetMessages.DocumentFrame_e_no_document_attribute);
                }
                // Writes the original content object back when the cell held content, otherwise
                // the document itself.
                Object cellValue = content == null ? document : content;
                presentation.getController().getModel().updateCellValue(docAttribute, row, cellValue, true);
                return true;
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(
                    ResultsetMessages.DocumentFrame_e_saving_doc_title,
                    ResultsetMessages.DocumentFrame_e_saving_doc_message,
                    e);
                return false;
            }
        } else {
            DBWorkbench.getPlatformUI().showError(
                ResultsetMessages.DocumentFrame_e_null_doc_title,
                ResultsetMessages.DocumentFrame_e_null_doc_message);
            return false;
        }
    }

    public void closeEditor() {
        // Outside edit mode this only redraws the canvas.
        if (editMode) {
            if (editor != null) {
                editor.dispose();
                editor = null;
            }
            if (editorFrame != null) {
                editorFrame.dispose();
                editorFrame = null;
            }
            if (buttonsPanel != null) {
                buttonsPanel.dispose();
                buttonsPanel = null;
            }
            presentation.getController().updateEditControls();
        }
        editMode = false;
        presentation.getControl().redraw();
    }

    public void selectAll() {
        // Covers everything from the origin to the frame's full size.
        selectionStart = new Point(0, 0);
        selectionEnd = new Point(size.x, size.y);
    }
}
