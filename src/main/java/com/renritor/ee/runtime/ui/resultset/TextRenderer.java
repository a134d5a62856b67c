/*
 * Lays out a document tree on a fixed grid of character cells and reuses one traversal for three
 * jobs: sizing, painting and copying text. Subclasses implement renderNode to walk the tree and
 * emit text fragments and expand/collapse markers at column/row coordinates through a
 * TextProcessor. TextMeasurer records the extent and where each marker sits, TextPainter draws to
 * a GC with selection highlighting, and TextCopier extracts the selected text. computeSize caches
 * the cell size and rebuilds the marker map, so painting and mouse hit-testing rely on its latest
 * run.
 */
package com.renritor.ee.runtime.ui.resultset;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.LongKeyMap;

/**
 * Text (Canvas) based document renderer
 */
public abstract class TextRenderer implements IDocumentRenderer {

    public static final String LINE_SEPARATOR = GeneralUtils.getDefaultLineSeparator();

    /**
     * Each state carries the icon for the action a click performs, so a collapsed node shows the
     * expand icon.
     */
    public enum NodeState {
        collapsed(UIIcon.TREE_EXPAND),
        expanded(UIIcon.TREE_COLLAPSE);

        private final DBPImage image;

        NodeState(DBPImage image) {
            this.image = image;
        }

        @NotNull
        public DBPImage getImage() {
            return image;
        }
    }

    public static final int MAP_INDENT = 4;

    public static final int STATE_IMAGE_HEIGHT = 10;

    protected final IDocumentFrame documentFrame;
    /**
     * Pixel size of one grid cell, taken from the canvas font in computeSize and zero until then.
     */
    private int lineHeight;
    private int charWidth;

    /**
     * Maps the packed cell key of each state marker to its node, so a click on that exact cell can
     * toggle it.
     */
    private LongKeyMap<Object> objectCoordMap = new LongKeyMap<>();
    /**
     * Identity-keyed set of collapsed nodes (the value is always TRUE), so equal but distinct node
     * objects are tracked separately.
     */
    private Map<Object, Boolean> collapsedObjects = new IdentityHashMap<>();

    protected TextRenderer(IDocumentFrame documentFrame) {
        this.documentFrame = documentFrame;
    }

    @Override
    public Point computeSize(GC gc) {
        // Determine font height
        Font canvasFont = documentFrame.getCanvas().getFont();
        // The caller's font is saved and restored so measuring leaves the GC unchanged.
        Font oldFont = gc.getFont();
        gc.setFont(canvasFont);
        FontMetrics fontMetrics = gc.getFontMetrics();
        lineHeight = fontMetrics.getHeight();
        charWidth = fontMetrics.getAverageCharWidth();
        gc.setFont(oldFont);

        // Cleared before measuring so coordinates of nodes that moved since the last layout cannot
        // toggle the wrong node.
        objectCoordMap.clear();

        // Measure document
        TextMeasurer textMeasurer = new TextMeasurer();
        renderNode(textMeasurer, documentFrame.getDocument().getRootNode(), 0, 0);

        // Rows are zero-based, hence maxY + 1; e.g. text reaching column 30 on rows 0..9 with
        // charWidth 7 and lineHeight 15 gives 210 x 150 pixels.
        return new Point(
            textMeasurer.maxX * charWidth,
            (textMeasurer.maxY + 1) * lineHeight);
    }

    @Override
    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    public int getCharWidth() {
        return charWidth;
    }

    @Override
    public void paintDocument(@NotNull GC gc, @NotNull Canvas canvas, @NotNull Rectangle bounds) {
        TextPainter textPainter = new TextPainter(gc, bounds, canvas);
        renderNode(textPainter, documentFrame.getDocument().getRootNode(), 0, 0);
    }

    @Override
    public void getContents(@NotNull StringBuilder buffer, @NotNull IDocumentFrame frame, @NotNull DBDDisplayFormat format) {
        // Two passes over the same tree: the first only finds the leftmost printed column, the
        // second appends text indented relative to it.
        TextCopier textCopier = new TextCopier(buffer, frame);
        textCopier.measureMode = true;
        renderNode(textCopier, documentFrame.getDocument().getRootNode(), 0, 0);
        textCopier.measureMode = false;
        renderNode(textCopier, documentFrame.getDocument().getRootNode(), 0, 0);
    }

    @Override
    public boolean handleMouseDown(MouseEvent event, Point point) {
        // The point is compared with marker cells recorded in grid coordinates, so only a hit on
        // the exact marker cell matches.
        long nodeId = getNodeId(point.x, point.y);
        Object node = objectCoordMap.get(nodeId);
        if (node != null) {
            // remove returns null when the node was not collapsed, in which case it is added;
            // either way the state flips.
            if (collapsedObjects.remove(node) == null) {
                collapsedObjects.put(node, Boolean.TRUE);
            }
            return true;
        }
        return false;
    }

    protected abstract void renderNode(TextProcessor textProcessor, Object node, int x, int y);

    protected boolean isNodeCollapsed(Object node) {
        if (collapsedObjects.get(node) != null) {
            return true;
        }
        return false;
    }

    @Override
    public void createEditor(@NotNull Canvas canvas, @NotNull Rectangle bounds) {

    }

    @Override
    public void dispose() {

    }

    protected interface TextProcessor {
        boolean isOutOfRange(int y);

        void drawText(String text, int x, int y, Color color);

        void drawState(Object node, NodeState nodeState, int x, int y);
    }

    /**
     * Packs row and column into one key; e.g. x = 4, y = 2 gives 2000000004.
     */
    private static long getNodeId(int x, int y) {
        return (long)y * 1000000000 | x;
    }

    /**
     * Measuring pass: never reports rows out of range, so the full extent is taken, and it also
     * registers marker positions and collapse state.
     */
    class TextMeasurer implements TextProcessor {
        private int maxY = 0;
        private int maxX = 0;

        @Override
        public boolean isOutOfRange(int y) {
            return false;
        }

        @Override
        public void drawText(String text, int x, int y, Color color) {
            // Width is counted in characters, where the fragment ends, not where it starts.
            maxX = Math.max(maxX, x + text.length());
            maxY = Math.max(maxY, y);
        }

        @Override
        public void drawState(Object node, NodeState nodeState, int x, int y) {
            // Syncs collapsedObjects with the state the renderer reports for this node.
            if (nodeState == NodeState.collapsed) {
                collapsedObjects.put(node, Boolean.TRUE);
            } else {
                collapsedObjects.remove(node);
            }
            objectCoordMap.put(getNodeId(x, y), node);
        }
    }

    class TextPainter implements TextProcessor {
        private final GC gc;
        private final Rectangle bounds;
        private final int bottomY;
        private Color selectionFG;
        private Color selectionBG;

        TextPainter(GC gc, Rectangle bounds, Canvas canvas) {
            this.gc = gc;
            this.bounds = bounds;
            // Canvas height in pixels, the lower limit for visible rows.
            this.bottomY = canvas.getSize().y;

            this.selectionFG = gc.getDevice().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
            this.selectionBG = gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION);
        }

        @Override
        public boolean isOutOfRange(int y) {
            // Compares the pixel top of row y with the canvas bottom, letting the renderer stop at
            // rows below the visible area.
            return bounds.y + y * lineHeight > bottomY;
        }

        @Override
        public void drawText(String text, int x, int y, Color color) {
            // Skips rows more than one line above the top when the content is scrolled up
            // (bounds.y negative).
            if (bounds.y + y * lineHeight < -lineHeight) {
                return;
            }

            if (color != null) {
                gc.setForeground(color);
            }
            if (!documentFrame.isSelected()) {
                drawText(text, x, y, true);
                return;
            }

            Point selectionStart = documentFrame.getSelectionStart();
            Point selectionEnd = documentFrame.getSelectionEnd();

            if (selectionStart == null || selectionEnd == null || selectionEnd == selectionStart) {
                // No selection
                drawText(text, x, y, true);
                return;
            }

            // Orders the two selection points by row, then column, so selection works whichever
            // way it was dragged.
            Point selFirst = selectionStart.y < selectionEnd.y || (selectionStart.y == selectionEnd.y && selectionStart.x < selectionEnd.x) ? selectionStart : selectionEnd;
            Point selSecond = (selFirst == selectionStart ? selectionEnd : selectionStart);
            int textLen = text.length();

            // Check that text is in bounds
            if ((y < selFirst.y ||
                (y == selFirst.y && x <= selFirst.x && x + textLen <= selFirst.x)) ||
                (y > selSecond.y ||
                (y == selSecond.y && x >= selSecond.x)))
            {
                // Text is out of selection bound
                drawText(text, x, y, true);
                return;
            }

            // Now check that selection boundary points are within text
            String selPrefix = null;
            String selPostfix = null;
            // Splits the fragment around the selection; e.g. "abcdef" at x = 10 with the selection
            // from column 12 to 14 on this row gives prefix "ab", postfix "ef" and selected "cd".
            if (y == selFirst.y &&
                x < selFirst.x && x + textLen > selFirst.x)
            {
                // Selection start
                selPrefix = text.substring(0, selFirst.x - x);
            }
            if (y == selSecond.y &&
                x < selSecond.x && x + textLen > selSecond.x)
            {
                // Selection end
                selPostfix = text.substring(selSecond.x - x);
            }

            if (selPrefix != null || selPostfix != null) {
                text = text.substring(
                    selPrefix == null ? 0 : selPrefix.length(),
                    selPostfix == null ? textLen : textLen - selPostfix.length());
            }
            int selX = x;
            if (selPrefix != null && !selPrefix.isEmpty()) {
                selX = drawText(selPrefix, selX, y, true);
            }

            if (!text.isEmpty()) {
                Color textForeground = gc.getForeground();
                // The selected part is drawn opaque on the selection background, and the
                // foreground is restored so the postfix keeps the fragment color.
                gc.setBackground(selectionBG);
                gc.setForeground(selectionFG);
                selX = drawText(text, selX, y, false);
                gc.setForeground(textForeground);
            }

            if (selPostfix != null && !selPostfix.isEmpty()) {
                drawText(selPostfix, selX, y, true);
            }
        }

        /**
         * Draws at grid position and returns the column after the text, so consecutive pieces
         * continue where the last one ended.
         */
        private int drawText(String text, int x, int y, boolean isTransparent) {
            // On auto-scaled devices each character is placed at its own grid column so glyph
            // widths cannot drift from charWidth.
            if (gc.getDevice().isAutoScalable()) {
                // Draw char by char to keep fixed character width
                for (int i = 0; i < text.length(); i++) {
                    gc.drawText(String.valueOf(text.charAt(i)), bounds.x + x * charWidth, bounds.y + y * lineHeight, isTransparent);
                    x++;
                }
            } else {
                gc.drawText(text, bounds.x + x * charWidth, bounds.y + y * lineHeight, isTransparent);
                x += text.length();
            }
            return x;
        }

        @Override
        public void drawState(Object node, NodeState nodeState, int x, int y) {
            if (nodeState.getImage() != null && bounds.y + y * lineHeight >= -lineHeight) {
                // Centers the marker image vertically in its row; e.g. lineHeight 16 offsets it
                // (16 - 10) / 2 = 3 pixels.
                gc.drawImage(DBeaverIcons.getImage(nodeState.getImage()), bounds.x + x * charWidth, bounds.y + y * lineHeight + (lineHeight - STATE_IMAGE_HEIGHT) / 2);
            }
        }
    }

    /**
     * Copying pass: ignores the viewport so the whole document is scanned, and drawState does
     * nothing since markers are not copied.
     */
    class TextCopier implements TextProcessor {
        @NotNull
        private final IDocumentFrame frame;
        @NotNull
        private final StringBuilder content;
        /**
         * Last row and column written; -1 means nothing has been written yet.
         */
        private int prevY = -1;
        private int prevX = -1;
        /**
         * Leftmost column of any copied text, found in measure mode and used as the zero indent in
         * print mode.
         */
        private int minX = -1;
        private boolean measureMode = false;

        TextCopier(@NotNull StringBuilder content, @NotNull IDocumentFrame frame) {
            this.content = content;
            this.frame = frame;
        }

        @Override
        public boolean isOutOfRange(int y) {
            return false;
        }

        @Override
        public void drawText(String text, int x, int y, Color color) {
            Point selectionStart = frame.getSelectionStart();
            Point selectionEnd = frame.getSelectionEnd();

            // With no selection every fragment is copied in full.
            if (selectionStart == null || selectionEnd == null || selectionEnd.equals(selectionStart)) {
                // No selection
                printText(text, 0, text.length(), x, y);
                return;
            }

            Point selFirst = selectionStart.y < selectionEnd.y || (selectionStart.y == selectionEnd.y && selectionStart.x < selectionEnd.x) ? selectionStart : selectionEnd;
            Point selSecond = (selFirst == selectionStart ? selectionEnd : selectionStart);
            int textLen = text.length();

            // Check that text is in bounds
            if ((y < selFirst.y ||
                (y == selFirst.y && x <= selFirst.x && x + textLen <= selFirst.x)) ||
                (y > selSecond.y ||
                (y == selSecond.y && x >= selSecond.x)))
            {
                // Text is out of selection bound
                return;
            }

            // Now check that selection boundary points are within text
            int textOffset = 0;
            int textEnd = textLen;
            // Narrows the copied range to the selected part; e.g. text at x = 10 with the
            // selection starting at column 12 copies from offset 2.
            if (y == selFirst.y &&
                x < selFirst.x && x + textLen > selFirst.x)
            {
                // Selection start
                textOffset = selFirst.x - x;
            }
            if (y == selSecond.y &&
                x < selSecond.x && x + textLen > selSecond.x)
            {
                // Selection end
                textEnd = selSecond.x - x;
            }

            printText(text, textOffset, textEnd, x, y);
        }

        /**
         * Appends text from textOffset up to textEnd.
         */
        private void printText(String text, int textOffset, int textEnd, int x, int y) {
            if (measureMode) {
                // Only the leftmost start column matters in this pass; nothing is appended.
                this.minX = this.minX == -1 ? x : Math.min(this.minX, x);
            } else {
                // Each row
                if (prevY != -1 && y > prevY) {
                    // New row
                    for (int i = prevY; i < y; i++) {
                        // One separator per row advanced, so blank rows survive; e.g. from row 2
                        // to row 5 appends three separators.
                        content.append(LINE_SEPARATOR);
                    }
                }
                // Only the first fragment of a row is indented, with one space per column right of
                // minX; later fragments on the same row are appended directly.
                if (y > prevY) {
                    // Indent the new row relative to the leftmost text
                    for (int k = minX; k < x; k++) {
                        content.append(' ');
                    }
                }
                content.append(text, textOffset, textEnd);
                prevY = y;
            }
        }

        @Override
        public void drawState(Object node, NodeState nodeState, int x, int y) {

        }
    }
}
