/*
 * Exercises the document presentation end to end on a real SWT shell. open builds an
 * ExamplePresentation over the sample model of three JSON documents and one text-content row, then
 * measures font metrics so send can turn a frame's text column and line into canvas pixels. Tests
 * paint first, because hit testing finds nothing before a paint. They then drive the canvas with
 * synthetic mouse and key events and check selection, copied text, folding, scrolling and the
 * inline value editor. frames moves the controller's current row over every row to collect each
 * row's frame.
 */
package com.renritor.ee.runtime.ui.resultset;

import com.renritor.ee.runtime.UITest;
import example.documents.DocumentExample;
import example.documents.ExampleController;
import example.documents.ExamplePresentation;
import example.documents.JsonContent;
import example.documents.JsonDocument;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetSelection;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetCopySettings;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DocumentPresentationTest extends UITest {

    private ExamplePresentation presentation;
    private ExampleController controller;
    private Canvas canvas;
    /**
     * Taken in open from the canvas font and the presentation's large font; send needs all three
     * to place events on text positions.
     */
    private int charWidth, lineHeight, headerHeight;

    private void open(boolean recordMode) {
        Shell shell = new Shell(display);
        shell.setLayout(new GridLayout(1, false));
        ResultSetModel model = DocumentExample.sampleModel();
        controller = new ExampleController(shell, model, recordMode);
        presentation = new ExamplePresentation();
        presentation.createPresentation(controller, shell);
        // Frames are built from the model before the shell is sized and opened.
        presentation.refreshData(true, false, false);
        shell.setSize(600, 400);
        shell.open();
        canvas = presentation.getControl();
        // A GC on the canvas reads its font metrics and is disposed at once, since every GC holds
        // a native resource.
        GC gc = new GC(canvas);
        FontMetrics metrics = gc.getFontMetrics();
        charWidth = metrics.getAverageCharWidth();
        lineHeight = metrics.getHeight();
        gc.dispose();
        // The header is the large font's height plus 20 pixels, so a 20-pixel font gives 40, which
        // send adds to reach a frame's first text line.
        headerHeight = UIUtils.getFontHeight(presentation.getLargeFont()) + 20;
    }

    private void paint() {
        // redraw queues a paint and update runs it now; the loop then drains pending events until
        // readAndDispatch reports none.
        canvas.redraw();
        canvas.update();
        while (display.readAndDispatch()) {
            // let the paint run
        }
    }

    private List<DocumentFrame> frames() {
        List<DocumentFrame> frames = new ArrayList<>();
        // findSelectedFrame gives the frame of the current row, so each row is made current in
        // turn; a row without a frame, as in record mode, adds null.
        for (int i = 0; i < controller.getModel().getRowCount(); i++) {
            controller.setCurrentRow(controller.getModel().getRow(i));
            frames.add(presentation.findSelectedFrame());
        }
        // Row 0 is made current again so tests start from the first document.
        controller.setCurrentRow(controller.getModel().getRow(0));
        return frames;
    }

    /**
     * Sends a mouse or key event at a text position of a frame.
     */
    private void send(int type, DocumentFrame frame, int column, int line, int stateMask) {
        Event event = new Event();
        event.button = 1;
        event.stateMask = stateMask;
        // A 10-pixel margin, whole character widths, then half a character to land mid-glyph:
        // column 10 with 8-pixel characters gives 10 + 80 + 4 = 94.
        event.x = 10 + column * charWidth + charWidth / 2;
        event.y = frame.getTopOffset() - presentation.getVerticalOffset() + 10 + headerHeight + line * lineHeight + lineHeight / 2;
        canvas.notifyListeners(type, event);
    }

    private void key(int keyCode, int stateMask) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        // Key events go straight to the canvas listeners with no position; stateMask carries
        // modifiers such as SWT.CTRL.
        canvas.notifyListeners(SWT.KeyDown, event);
    }

    private String copy(boolean header) {
        // With header true the copy starts with the document id line, as in alan, before the JSON.
        return presentation.copySelectionToString(new ResultSetCopySettings(header, DBDDisplayFormat.UI));
    }

    @Test
    void framesSelectionCopyCollapseScrollAndEditing() {
        open(false);
        List<DocumentFrame> frames = frames();
        // Three documents plus the added text-content row.
        assertEquals(4, frames.size());
        assertNull(presentation.getFrameAt(20, 20), "nothing is found before a paint");
        paint();
        // Frames are stacked with no gap: each starts where the previous one's top plus height
        // ends.
        for (int i = 1; i < frames.size(); i++) {
            assertEquals(frames.get(i - 1).getTopOffset() + frames.get(i - 1).getSize().y, frames.get(i).getTopOffset());
        }
        assertSame(frames.get(0), presentation.getFrameAt(20, 20));

        DocumentFrame second = frames.get(1);
        send(SWT.MouseDown, second, 10, 0, 0);
        assertSame(controller.getModel().getRow(1), controller.getCurrentRow());
        assertEquals(List.of(controller.getModel().getRow(1)), ((IResultSetSelection) presentation.getSelection()).getSelectedRows());
        assertSame(second, ((IStructuredSelection) presentation.getSelection()).getFirstElement());
        // Ctrl+A selects the whole frame text; the JSON is copied with four-space indentation.
        key('a', SWT.CTRL);
        String text = copy(true);
        assertTrue(text.startsWith("alan\n{"), text);
        assertTrue(text.contains("    \"address\": {") && text.contains("\"city\": \"Manchester\""), text);

        int height = second.getSize().y;
        send(SWT.MouseDown, second, 4, 3, 0);
        assertEquals(height - 3 * lineHeight, second.getSize().y);
        assertEquals(frames.get(1).getTopOffset() + second.getSize().y, frames.get(2).getTopOffset());
        key('a', SWT.CTRL);
        assertTrue(copy(false).contains("\"address\": {...}"), copy(false));
        // A second click on the same spot unfolds it back to the original height.
        send(SWT.MouseDown, second, 4, 3, 0);
        assertEquals(height, second.getSize().y);

        // Arrow down scrolls by 32 pixels, Page Down by one client-area height more, and Home back
        // to 0.
        key(SWT.ARROW_DOWN, 0);
        assertEquals(32, presentation.getVerticalOffset());
        key(SWT.PAGE_DOWN, 0);
        assertEquals(32 + canvas.getClientArea().height, presentation.getVerticalOffset());
        key(SWT.HOME, 0);
        assertEquals(0, presentation.getVerticalOffset());

        // The value before editing, kept to show that Cancel leaves it untouched.
        Object before = controller.getModel().getRow(1).getValues()[0];
        // a document taller than the visible area keeps its whole height in the editor
        canvas.getShell().setSize(600, 200);
        paint();
        assertTrue(canvas.getClientArea().height < height);
        // Opens the inline editor on the current row, still row 1.
        presentation.openValueEditor(true);
        assertEquals(height, second.getSize().y);
        StyledText editor = find(canvas, StyledText.class, t -> true);
        assertTrue(editor.getText().contains("\"Manchester\""));
        editor.setText("{\"_id\": \"alan\", \"name\": \"Alan T\"}");
        // Cancel removes the editor and the stored document keeps Manchester.
        press(canvas.getShell(), "Cancel");
        assertTrue(findAll(canvas, StyledText.class, t -> true).isEmpty());
        assertTrue(((JsonDocument) before).toJson().contains("Manchester"));

        presentation.openValueEditor(true);
        find(canvas, StyledText.class, t -> true).setText("{\"_id\": \"alan\", \"name\": \"Alan T\"}");
        // Save replaces the row value with a JsonDocument parsed from the text, the next frame
        // follows the second frame's new height, and the row records a change under the current
        // attribute.
        press(canvas.getShell(), "Save");
        assertTrue(findAll(canvas, StyledText.class, t -> true).isEmpty());
        JsonDocument saved = (JsonDocument) controller.getModel().getRow(1).getValues()[0];
        assertTrue(saved.toJson().contains("Alan T") && !saved.toJson().contains("Manchester"), saved.toJson());
        assertEquals(second.getTopOffset() + second.getSize().y, frames.get(2).getTopOffset());
        assertTrue(controller.getModel().getRow(1).changes.containsKey(presentation.getCurrentAttribute()));
    }

    @Test
    void partialSelectionIsCopiedAndContentIsSavedBack() {
        open(false);
        paint();
        DocumentFrame first = frames().get(0);
        send(SWT.MouseDown, first, 8, 1, 0);
        send(SWT.MouseDown, first, 9, 2, SWT.SHIFT);
        // Line separators become \n and the indentation after each break is dropped, so the
        // expected text depends on neither the platform nor the indent width.
        assertEquals("id\": \"ada\"\n\"na", copy(false).replace(System.lineSeparator(), "\n").trim().replaceAll("\n\\s+", "\n"));

        DocumentFrame last = frames().get(3);
        // Row 3 holds raw text as JsonContent rather than a JsonDocument.
        JsonContent content = (JsonContent) controller.getModel().getRow(3).getValues()[0];
        send(SWT.MouseDown, last, 0, 0, 0);
        presentation.openValueEditor(true);
        find(canvas, StyledText.class, t -> true).setText("{\"_id\": \"text\", \"note\": \"edited\"}");
        press(canvas.getShell(), "Save");
        // Saving on a content row writes the new bytes into the same JsonContent object instead of
        // replacing it.
        assertSame(content, controller.getModel().getRow(3).getValues()[0]);
        assertTrue(new String(content.getRawValue(), StandardCharsets.UTF_8).contains("edited"));

        // the same frame given a document row next saves that document, not the old content
        last.setRow(presentation.getCurrentAttribute(), controller.getModel().getRow(0));
        presentation.openValueEditor(true);
        find(canvas, StyledText.class, t -> true).setText("{\"_id\": \"ada\", \"name\": \"Ada L\"}");
        press(canvas.getShell(), "Save");
        assertTrue(controller.getModel().getRow(0).getValues()[0] instanceof JsonDocument);
    }

    @Test
    void frameWithoutDocumentIsSelectedAndEditsANewOne() {
        open(false);
        // values is the row's own array, so nulling its slot and refreshing leaves row 2 without a
        // document, and the final assertion reads the same array.
        Object[] values = controller.getModel().getRow(2).getValues();
        values[0] = null;
        presentation.refreshData(true, false, false);
        paint();
        DocumentFrame empty = frames().get(2);
        // A click on the empty frame still makes its row current, and the double click opens the
        // editor, whose saved text becomes a new JsonDocument in that slot.
        send(SWT.MouseDown, empty, 0, 0, 0);
        assertSame(controller.getModel().getRow(2), controller.getCurrentRow());
        send(SWT.MouseDoubleClick, empty, 0, 0, 0);
        find(canvas, StyledText.class, t -> true).setText("{\"_id\": \"new\"}");
        press(canvas.getShell(), "Save");
        assertTrue(((JsonDocument) values[0]).toJson().contains("new"), String.valueOf(values[0]));
    }

    @Test
    void recordModeShowsOnlyTheCurrentRow() {
        // In record mode only the current row gets a frame: row 1 yields null, and a point just
        // below the first frame hits nothing.
        open(true);
        paint();
        List<DocumentFrame> frames = frames();
        assertNotNull(frames.get(0));
        assertNull(frames.get(1));
        assertNull(presentation.getFrameAt(20, frames.get(0).getSize().y + 20));
    }
}
