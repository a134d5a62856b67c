/*
 * Stand-in for the host platform's icon cache: draws each icon's glyph into a 16x16 image.
 */
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBPImage;

import java.util.HashMap;
import java.util.Map;

public class DBeaverIcons {

    private static final int SIZE = 16;
    private static final Map<String, Image> images = new HashMap<>();

    /**
     * Draws the location string itself as text on a 16x16 image, whereas DBeaver loads the icon
     * picture found at that location.
     */
    public static Image getImage(DBPImage image) {
        return images.computeIfAbsent(image.getLocation(), DBeaverIcons::drawGlyph);
    }

    private static Image drawGlyph(String glyph) {
        Display display = Display.getCurrent();
        Image image = new Image(display, SIZE, SIZE);
        GC gc = new GC(image);
        try {
            gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(0, 0, SIZE, SIZE);
            gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
            Point extent = gc.textExtent(glyph);
            gc.drawText(glyph, (SIZE - extent.x) / 2, (SIZE - extent.y) / 2, true);
        } finally {
            gc.dispose();
        }
        ImageData data = image.getImageData();
        image.dispose();
        data.transparentPixel = data.palette.getPixel(display.getSystemColor(SWT.COLOR_WHITE).getRGB());
        return new Image(display, data);
    }
}
