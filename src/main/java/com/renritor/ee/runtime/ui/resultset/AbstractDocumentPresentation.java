/*
 * Draws result-set rows as a vertical stack of document frames on one scrollable SWT canvas, and
 * lets the user pick a frame and open an embedded editor inside it. refreshData rebuilds the frame
 * list through initFrames, and updateMeasures stacks the frames by giving each one a cumulative
 * top offset, then sizes the scroll bars. onPaint draws only the frames that overlap the visible
 * band. Mouse, key and scroll handlers share verticalOffset, horizontalOffset, topFrame and
 * selectedFrame; the editor opens only for selectedFrame, and closing it remeasures the layout.
 * createPresentation must run first, because it creates the canvas, sizing GC, fonts and scroll
 * bars that the handlers and layout code use.
 */
package com.renritor.ee.runtime.ui.resultset;

import com.renritor.ee.runtime.internal.ui.resultset.ResultsetMessages;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.themes.ITheme;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.AbstractPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetEditor;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetSelection;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetCopySettings;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.dbeaver.ui.editors.SubEditorSite;
import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;

/**
 * Holds one DocumentFrame per model row in list mode, or a single frame for the current row in
 * record mode. The frame built with number i is added at list index i, and getFrameAt relies on
 * that when it starts its scan at topFrame's frame number.
 */
public abstract class AbstractDocumentPresentation extends AbstractPresentation implements IResultSetEditor {

    private Canvas canvas;
    private List<DocumentFrame> frames = new ArrayList<>();
    /**
     * topFrame is the first frame drawn by the last paint, and is reset by each paint and by
     * clearMetaData. selectedFrame is the frame under the last mouse down, or the one set by
     * setSelection or scrollToRow; null means no frame is selected.
     */
    private DocumentFrame topFrame = null, selectedFrame;

    /**
     * Pixel distance from the top of the stacked frames to the top of the visible area; it follows
     * the vertical bar's selection.
     */
    private int verticalOffset = 0;
    private int horizontalOffset = 0;

    /**
     * Measures frames outside of paint events; it is created on the canvas and disposed together
     * with it.
     */
    private GC sizingGC;
    private ScrollBar vScroll;
    private ScrollBar hScroll;

    private Color colorShadow;
    private Color colorForeground;
    private Color editBorderColor;
    private Font largeFont;
    private Font smallFont;

    /**
     * Row-state backgrounds taken from the workbench theme by applyThemeSettings; frames read them
     * through the getters below.
     */
    private Color backgroundAdded;
    private Color backgroundDeleted;
    private Color backgroundModified;
    private Color backgroundNormal;

    @Override
    public void createPresentation(@NotNull final IResultSetController controller, @NotNull Composite parent)
    {
        super.createPresentation(controller, parent);

        UIUtils.createHorizontalLine(parent);

        // SWT.DOUBLE_BUFFERED makes SWT paint into an off-screen image first; the canvas is the
        // only control that holds the frames.
        this.canvas = new Canvas(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
        canvas.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Created right after the canvas, so frames can be measured before the first paint event.
        sizingGC = new GC(canvas);

        colorShadow = canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        colorForeground = controller.getDefaultForeground();
        editBorderColor = canvas.getDisplay().getSystemColor(SWT.COLOR_RED);
        canvas.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
        {
            // Both derived fonts start from the parent's font, not from the canvas text font, and
            // only the first FontData entry is used. The large one is bold and 4 points taller,
            // for example 9 becomes 13 bold; the small one is 1 point shorter, so 9 becomes 8.
            // fontData is fetched again before the small font is built.
            Font defaultFont = parent.getFont();
            FontData[] fontData = defaultFont.getFontData();
            fontData[0].setStyle(fontData[0].getStyle() | SWT.BOLD);
            fontData[0].setHeight(fontData[0].getHeight() + 4);
            largeFont = new Font(defaultFont.getDevice(), fontData[0]);

            fontData = defaultFont.getFontData();
            fontData[0].setHeight(fontData[0].getHeight() - 1);
            smallFont = new Font(defaultFont.getDevice(), fontData[0]);
        }

        // Both bars start visible; updateMeasures later hides the horizontal one when the widest
        // frame fits.
        vScroll = canvas.getVerticalBar();
        vScroll.setVisible(true);
        hScroll = canvas.getHorizontalBar();
        hScroll.setVisible(true);

        canvas.addPaintListener(this::onPaint);
        canvas.addMouseMoveListener(this::onMouseMove);
        canvas.addMouseListener(new MouseListener() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                onMouseDoubleClick(e);
            }

            @Override
            public void mouseDown(MouseEvent e) {
                onMouseDown(e);
            }

            @Override
            public void mouseUp(MouseEvent e) {
                onMouseUp(e);
            }
        });
        canvas.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                onKeyReleased(e);
            }
        });

        // Bar drags reach the same handlers that the keyboard uses, and those handlers copy the
        // new selection into the offsets.
        vScroll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onVerticalScroll();
            }
        });
        hScroll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onHorizontalScroll();
            }
        });

        // The visible size sets the scroll thumb and page size, so a resize remeasures everything
        // and updates the scroll bars.
        canvas.addListener(SWT.Resize, event -> {
            updateMeasures(true);
            canvas.redraw();
        });
        canvas.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                onFocusGain(e);
            }
        });

        registerContextMenu();
        trackPresentationControl();

        UIUtils.enableHostEditorKeyBindingsSupport(controller.getSite(), canvas);
        // Only the two fonts and the sizing GC created here are disposed. System colors belong to
        // the display, theme colors to the registry, and neither may be disposed here.
        canvas.addDisposeListener(event -> {
            UIUtils.dispose(largeFont);
            UIUtils.dispose(smallFont);
            UIUtils.dispose(sizingGC);
        });

        // Runs last because it needs the controller site and the canvas already in place.
        applyThemeSettings();
    }

    /**
     * Looks up the added, deleted and modified cell backgrounds by key in the current theme's
     * color registry. The normal background comes from the controller rather than the theme.
     */
    protected void applyThemeSettings()
    {
        ITheme currentTheme = controller.getSite().getWorkbenchWindow().getWorkbench().getThemeManager().getCurrentTheme();

        backgroundAdded = currentTheme.getColorRegistry().get("org.jkiss.dbeaver.sql.resultset.color.cell.new.background");
        backgroundDeleted = currentTheme.getColorRegistry().get("org.jkiss.dbeaver.sql.resultset.color.cell.deleted.background");
        backgroundModified = currentTheme.getColorRegistry().get("org.jkiss.dbeaver.sql.resultset.color.cell.modified.background");
        backgroundNormal = controller.getDefaultBackground();
    }

    /**
     * Every vertical key clamps the bar's selection and then calls onVerticalScroll. Arrows move
     * by the 32-pixel increment, and Page keys move by the page increment, which is the visible
     * height. For example, a selection of 50 moves to 18 on Up, and 20 moves to 0. Left and Right
     * do nothing.
     */
    private void onKeyPressed(KeyEvent e) {
        switch (e.keyCode) {
            case 'a':
                // Ctrl+A
                if (selectedFrame != null && (e.stateMask & SWT.CTRL) != 0) {
                    selectedFrame.selectAll();
                    canvas.redraw();
                }
                break;
            case SWT.ARROW_UP:
                vScroll.setSelection(Math.max(0, vScroll.getSelection() - vScroll.getIncrement()));
                onVerticalScroll();
                break;
            case SWT.ARROW_DOWN:
                // The bar also keeps its selection within its own range, and onVerticalScroll then
                // takes the value the bar accepted.
                vScroll.setSelection(Math.min(vScroll.getMaximum(), vScroll.getSelection() + vScroll.getIncrement()));
                onVerticalScroll();
                break;
            case SWT.ARROW_LEFT:
                break;
            case SWT.ARROW_RIGHT:
                break;

            case SWT.PAGE_UP:
                vScroll.setSelection(Math.max(0, vScroll.getSelection() - vScroll.getPageIncrement()));
                onVerticalScroll();
                break;
            case SWT.PAGE_DOWN:
                vScroll.setSelection(Math.min(vScroll.getMaximum(), vScroll.getSelection() + vScroll.getPageIncrement()));
                onVerticalScroll();
                break;
            case SWT.HOME:
                vScroll.setSelection(0);
                onVerticalScroll();
                break;
            case SWT.END:
                vScroll.setSelection(vScroll.getMaximum());
                onVerticalScroll();
                break;
        }
    }

    private void onKeyReleased(KeyEvent e) {

    }

    /**
     * Returns early when the selection did not change, so repeated keys at an edge cost nothing.
     * Otherwise it moves an open inline editor with its frame and repaints.
     */
    private void onVerticalScroll() {
        if (verticalOffset == vScroll.getSelection()) {
            return;
        }
        verticalOffset = vScroll.getSelection();
        if (selectedFrame != null) {
            selectedFrame.updateEditorBounds();
        }
        canvas.redraw();
    }

    private void onHorizontalScroll() {
        if (horizontalOffset == hScroll.getSelection()) {
            return;
        }
        horizontalOffset = hScroll.getSelection();
        if (selectedFrame != null) {
            selectedFrame.updateEditorBounds();
        }
        canvas.redraw();
    }

    /**
     * Frames are ordered by top offset, so the loop skips frames that end above the view and stops
     * at the first frame that starts below it. Example: with verticalOffset 300 and height 200, a
     * frame at 0 of height 250 is skipped (250 < 300). A frame at 250 is drawn and becomes
     * topFrame. A frame at 520 ends the loop, because 220 > 200.
     */
    private void onPaint(PaintEvent e) {
        Rectangle clientArea = canvas.getClientArea();

        int yEnd = clientArea.height;

        e.gc.setFont(canvas.getFont());

        // Reset on every paint so that getFrameAt starts from the frames actually on screen.
        topFrame = null;
        for (DocumentFrame frame : frames) {
            if (frame.getTopOffset() + frame.getSize().y < verticalOffset) {
                // Before top visible row
                continue;
            }
            if (frame.getTopOffset() - verticalOffset > yEnd) {
                // After last row
                break;
            }
            if (topFrame == null) {
                topFrame = frame;
            }

            Rectangle frameBounds = frame.getBounds(clientArea);
            frame.paintFrame(e.gc, canvas, frameBounds);
        }
    }

    private void onMouseMove(MouseEvent e) {
        if (selectedFrame != null) {
            selectedFrame.onMouseMove(e);
        }
    }

    /**
     * Focuses the canvas unless it was created with NO_FOCUS, then hit-tests the click. Clicking
     * empty space clears the selection. When the hit frame's row differs from the controller's
     * current row, the controller moves to it and refreshes its edit controls.
     */
    private void onMouseDown(MouseEvent e) {
        if ((canvas.getStyle() & SWT.NO_FOCUS) != SWT.NO_FOCUS) {
            canvas.forceFocus();
        }

        DocumentFrame newFrame = getFrameAt(e.x, e.y);
        if (newFrame != selectedFrame) {
            // Must run before selectedFrame is reassigned, because closeEditor acts on the frame
            // that was selected before.
            closeEditor();
        }
        selectedFrame = newFrame;

        if (selectedFrame != null) {
            if (controller.getCurrentRow() != selectedFrame.getRow()) {
                controller.setCurrentRow(selectedFrame.getRow());
                controller.updateEditControls();
                canvas.redraw();
            }
            selectedFrame.onMouseDown(e);
        }
    }

    private void onMouseUp(MouseEvent e) {
        if (selectedFrame != null) {
            selectedFrame.onMouseUp(e);
        }
    }

    /**
     * The frame can consume the double click; otherwise the editor opens for the selected frame.
     */
    private void onMouseDoubleClick(MouseEvent e) {
        if (selectedFrame != null && selectedFrame.handleDoubleClick(e)) {
            return;
        }
        showEditor();
    }

    private void onFocusGain(FocusEvent e) {

    }

    public Color getBackgroundNormal() {
        return backgroundNormal;
    }

    public Color getBackgroundModified() {
        return backgroundModified;
    }

    public Color getBackgroundDeleted() {
        return backgroundDeleted;
    }

    public Color getBackgroundAdded() {
        return backgroundAdded;
    }

    /**
     * Scrolls only when the frame's top is above the view or below its bottom edge, and then puts
     * that top at the top of the view. With offset 100 and height 400, a top of 450 stays put; a
     * top of 520 scrolls to 520.
     */
    public void showFrame(@NotNull DocumentFrame frame) {
        if (frame.getTopOffset() < verticalOffset ||
            frame.getTopOffset() > verticalOffset + canvas.getClientArea().height) {
            vScroll.setSelection(frame.getTopOffset());
            onVerticalScroll();
        }
    }

    /**
     * Matches the controller's current row by identity; returns null when there is no current row
     * or no frame holds it.
     */
    @Nullable
    public DocumentFrame findSelectedFrame() {
        ResultSetRow curRow = controller.getCurrentRow();
        if (curRow == null) {
            return null;
        }
        for (DocumentFrame frame : frames) {
            if (frame.getRow() == curRow) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Turns canvas y into an absolute position by adding verticalOffset; for example, offset 300
     * and a click at y 40 gives 340. x is passed as given. Returns null before the first paint and
     * when no frame contains the point.
     */
    @Nullable
    public DocumentFrame getFrameAt(int x, int y) {
        if (topFrame == null) {
            return null;
        }
        int absY = verticalOffset + y;
        for (int i = topFrame.getFrameNumber(); i < frames.size(); i++) {
            DocumentFrame frame = frames.get(i);
            if (frame.isInPosition(x, absY)) {
                return frame;
            }
        }
        return null;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    public int getHorizontalOffset() {
        return horizontalOffset;
    }

    /**
     * With append, existing frames stay and frames are created only from index frames.size() on;
     * for example, 100 frames and 150 model rows create frames 100 to 149. Otherwise every frame
     * is disposed first. Record mode always rebuilds one frame for the current row and resets the
     * scroll origin. Every path ends with a full remeasure.
     */
    private void initFrames(boolean append) {
        if (!controller.isRecordMode()) {
            int rowId = 0;
            if (!append) {
                clearFrames();
            } else {
                rowId = frames.size();
            }

            ResultSetModel model = controller.getModel();
            int rowCount = model.getRowCount();
            for (int i = rowId; i < rowCount; i++) {
                DocumentFrame frame = new DocumentFrame(this, i);
                frame.setRow(model.getDocumentAttribute(), model.getRow(i));
                frames.add(frame);
            }
        } else {
            clearFrames();
            clearMetaData();
            // One frame only
            DocumentFrame frame = new DocumentFrame(this, 0);
            frame.setRow(controller.getModel().getDocumentAttribute(), controller.getCurrentRow());
            frames.add(frame);
        }

        updateMeasures(true);
    }

    /**
     * Each frame's top offset is the sum of the heights above it: heights 120, 80 and 200 give
     * tops 0, 120 and 200, and a total height of 400. The width is the widest frame. With
     * updateSizes false, frames are only repositioned from their current sizes and the bars are
     * left alone.
     */
    void updateMeasures(boolean updateSizes) {
        Rectangle clientArea = canvas.getClientArea();
        int heightVisible = clientArea.height;
        int widthVisible = clientArea.width;

        int totalHeight = 0, maxWidth = 0;
        for (DocumentFrame frame : frames) {
            frame.setTopOffset(totalHeight);
            if (updateSizes) {
                frame.updateSizes(sizingGC, false);
            }
            Point frameSize = frame.getSize();
            totalHeight += frameSize.y;
            maxWidth = Math.max(maxWidth, frameSize.x);
        }
        if (updateSizes) {
            // The thumb and the page step are both the visible size, and the arrow step is 32
            // pixels. The bars keep the current offsets, which take back the bars' clamped values.
            vScroll.setValues(verticalOffset, 0, totalHeight, heightVisible, 32, heightVisible);
            hScroll.setValues(horizontalOffset, 0, maxWidth, widthVisible, 32, widthVisible);
            verticalOffset = vScroll.getSelection();
            horizontalOffset = hScroll.getSelection();
            // Hidden when the content fits; for example, a 600-pixel-wide frame in an 800-pixel
            // client area hides the bar.
            hScroll.setVisible(maxWidth > widthVisible);
        }
    }

    /**
     * Disposes every frame and drops the selection, so selectedFrame never keeps a disposed frame.
     */
    private void clearFrames() {
        for (DocumentFrame frame : frames) {
            frame.dispose();
        }
        frames.clear();

        selectedFrame = null;
    }

    @Override
    public Canvas getControl() {
        return canvas;
    }

    /**
     * Redraw is suspended while frames are rebuilt, so the canvas repaints once; finally turns
     * redraw back on even if initFrames throws. refreshMetadata and keepState are not read.
     */
    @Override
    public void refreshData(boolean refreshMetadata, boolean append, boolean keepState) {
        canvas.setRedraw(false);
        try {
            initFrames(append);
        } finally {
            canvas.setRedraw(true);
        }
    }

    @Override
    public void formatData(boolean refreshData) {

    }

    /**
     * Resets the scroll origin; the bars take it up at the next updateMeasures(true), since
     * setValues is passed these offsets.
     */
    @Override
    public void clearMetaData() {
        topFrame = null;
        verticalOffset = 0;
        horizontalOffset = 0;
    }

    @Override
    public void updateValueView() {
    }

    @Override
    public void changeMode(boolean recordMode) {

    }

    /**
     * Closes the editor on the old frame first; after the base class runs, the frame matching the
     * controller's current row becomes selected and is scrolled into view.
     */
    @Override
    public void scrollToRow(@NotNull IResultSetPresentation.RowPosition position) {
        closeEditor();

        super.scrollToRow(position);

        selectedFrame = findSelectedFrame();
        if (selectedFrame != null) {
            showFrame(selectedFrame);
        }
    }

    @Nullable
    @Override
    public DBDAttributeBinding getCurrentAttribute() {
        // Always returns the model's document attribute, whichever frame is selected.
        return controller.getModel().getDocumentAttribute();
    }

    @Nullable
    @Override
    public String copySelectionToString(ResultSetCopySettings settings) {
        // Only the selected frame is converted; null when nothing is selected.
        if (selectedFrame != null) {
            return selectedFrame.convertToString(settings.isCopyHeader(), settings.getFormat());
        }
        return null;
    }

    /**
     * Subclass hooks: a renderer per frame, editor input and an editor part for documents, and
     * conversions from content or for new documents.
     */
    @NotNull
    protected abstract IDocumentRenderer createRenderer(@NotNull IDocumentFrame frame);

    @NotNull
    protected abstract IEditorInput createEditorInput(@NotNull DBDDocument document);

    @NotNull
    protected abstract IEditorPart createEditorPart() throws DBException;

    @NotNull
    public abstract DBDDocument createDocumentFromContent(@NotNull DBDContent content);

    @NotNull
    protected abstract DBDDocument createNewDocument() throws DBException;

    public Color getColorShadow() {
        return colorShadow;
    }

    public Color getColorForeground() {
        return colorForeground;
    }

    public Color getEditBorderColor() {
        return editBorderColor;
    }

    public Font getLargeFont() {
        return largeFont;
    }

    public Font getSmallFont() {
        return smallFont;
    }

    /**
     * Builds the editor on a sub-site of the controller site. If init fails, the part is disposed
     * and the error is rethrown as DBException with the cause attached. Text editors also get the
     * host key bindings, scroll bars only when needed, and Esc to close. The parent is then laid
     * out and the editor focused.
     */
    protected IEditorPart createEditor(Composite parent, DBDDocument document) throws DBException {
        final SubEditorSite editorSite = new SubEditorSite(controller.getSite());
        IEditorInput editorInput = createEditorInput(document);

        IEditorPart editor = createEditorPart();
        try {
            editor.init(editorSite, editorInput);
        } catch (PartInitException e) {
            editor.dispose();
            throw new DBException(ResultsetMessages.AbstractDocumentPresentation_e_cannot_init_document, e);
        }
        editor.createPartControl(parent);

        if (editor instanceof BaseTextEditor) {
            StyledText textWidget = ((BaseTextEditor) editor).getTextViewer().getTextWidget();
            UIUtils.enableHostEditorKeyBindingsSupport(controller.getSite(), textWidget);
            textWidget.setAlwaysShowScrollBars(false);
            textWidget.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    switch (e.keyCode) {
                        case SWT.ESC:
                            closeEditor();
                            break;
                    }
                }
            });
        }

        parent.layout();
        editor.setFocus();

        return editor;
    }

    /**
     * Serializes the document as UTF-8 bytes. On any exception it returns the error text and stack
     * trace as bytes instead of throwing, encoded with getBytes and the platform default charset.
     */
    protected byte[] convertDocumentToData(DBDDocument document)
    {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            document.serializeDocument(
                new VoidProgressMonitor(),
                os,
                "UTF-8"); //$NON-NLS-1$
            return os.toByteArray();
        } catch (Exception e) {
            StringWriter buf = new StringWriter();
            PrintWriter out = new PrintWriter(buf, true);
            e.printStackTrace(out);
            return ("Error transforming document: " + buf.toString()).getBytes();
        }
    }

    /**
     * Measures the frame in edit mode, then scrolls so the frame's top is at the view top when any
     * part of it lies outside the view. Unlike showFrame, a cut-off bottom also scrolls: with
     * offset 0 and height 300, a frame at 200 of height 150 ends at 350, so the offset becomes
     * 200. Errors are shown in a dialog.
     */
    void showEditor() {
        if (selectedFrame != null) {
            try {
                selectedFrame.updateSizes(sizingGC, true);

                Rectangle clientArea = getControl().getClientArea();
                if (selectedFrame.getTopOffset() < verticalOffset ||
                    (selectedFrame.getTopOffset() + selectedFrame.getSize().y > verticalOffset + clientArea.height))
                {
                    verticalOffset = selectedFrame.getTopOffset();
                    vScroll.setSelection(verticalOffset);
                }

                selectedFrame.showEditor();
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError(
                    ResultsetMessages.AbstractDocumentPresentation_e_editor_open_title,
                    ResultsetMessages.AbstractDocumentPresentation_e_editor_open_message,
                    e);
            }
        }
    }

    /**
     * Does nothing when no frame is selected.
     */
    void closeEditor() {
        if (selectedFrame != null) {
            selectedFrame.closeEditor();
            // Remeasured in view mode after the editor closes, since the frame's height may
            // change; the frames below it move with it.
            selectedFrame.updateSizes(sizingGC, false);
            updateMeasures(false);
            canvas.redraw();
        }
    }

    /**
     * The inline flag is not read; returns the selected frame's editor control after opening it,
     * or null when nothing is selected.
     */
    @Nullable
    @Override
    public Control openValueEditor(boolean inline) {
        if (selectedFrame != null) {
            showEditor();
            return selectedFrame.getEditorFrame();
        }
        return null;
    }

    @Override
    public void pasteFromClipboard(boolean textFormat) {
        // not supported
    }

    /**
     * An empty structured selection means no frame; otherwise it wraps the selected frame.
     */
    @Override
    public ISelection getSelection() {
        if (selectedFrame == null) {
            return new StructuredSelection();
        }
        return new DocumentSelection();
    }

    /**
     * Only takes the first element, and only if it is a DocumentFrame; anything else leaves
     * selectedFrame unchanged. No redraw or scrolling happens here.
     */
    @Override
    public void setSelection(ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof DocumentFrame) {
                selectedFrame = (DocumentFrame) element;
            }
        }
    }

    /**
     * Wraps the frame that was selected at construction, but the row methods read selectedFrame at
     * call time. If the selection changes later, they report the newly selected frame's row.
     */
    private class DocumentSelection extends StructuredSelection implements IResultSetSelection {
        public DocumentSelection() {
            super(selectedFrame);
        }

        @NotNull
        @Override
        public IResultSetController getController() {
            return AbstractDocumentPresentation.this.controller;
        }

        @NotNull
        @Override
        public List<DBDAttributeBinding> getSelectedAttributes() {
            DBDAttributeBinding curAttr = AbstractDocumentPresentation.this.getCurrentAttribute();
            return curAttr == null ? Collections.emptyList() : Collections.singletonList(curAttr);
        }

        @NotNull
        @Override
        public List<ResultSetRow> getSelectedRows() {
            ResultSetRow curRow = selectedFrame.getRow();
            return Collections.singletonList(curRow);
        }

        /**
         * The element argument is not read; the document attribute is returned for any element.
         */
        @Override
        public DBDAttributeBinding getElementAttribute(Object element) {
            return getCurrentAttribute();
        }

        @Override
        public ResultSetRow getElementRow(Object element) {
            return selectedFrame.getRow();
        }
    }

}
