/*
 * Stand-in for the host platform's site of a result set viewer. The host reaches its theme
 * through site, window, workbench and theme manager; this stand-in is all four, and its theme
 * holds the host's cell colours.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.themes.ITheme;

import java.util.Set;

public class ResultSetSite {

    private final Shell shell;
    private final ITheme theme = new CellColorsTheme();

    public ResultSetSite(Shell shell) {
        this.shell = shell;
    }

    public Shell getShell() {
        return shell;
    }

    public ResultSetSite getWorkbenchWindow() {
        return this;
    }

    public ResultSetSite getWorkbench() {
        return this;
    }

    public ResultSetSite getThemeManager() {
        return this;
    }

    public ITheme getCurrentTheme() {
        return theme;
    }

    private static class CellColorsTheme implements ITheme {

        private final ColorRegistry colorRegistry = new ColorRegistry();
        private final FontRegistry fontRegistry = new FontRegistry();

        /**
         * Only these three cell colours exist; ColorRegistry.get gives null for any other key,
         * unlike an Eclipse theme, which holds the colours its theme definitions contribute.
         */
        CellColorsTheme() {
            colorRegistry.put("org.jkiss.dbeaver.sql.resultset.color.cell.new.background", new RGB(0xE4, 0xFF, 0xB5));
            colorRegistry.put("org.jkiss.dbeaver.sql.resultset.color.cell.deleted.background", new RGB(0xFF, 0x63, 0x47));
            colorRegistry.put("org.jkiss.dbeaver.sql.resultset.color.cell.modified.background", new RGB(0xFF, 0xE4, 0xB5));
        }

        @Override
        public String getId() {
            return "host.default";
        }

        @Override
        public String getLabel() {
            return "Default";
        }

        @Override
        public ColorRegistry getColorRegistry() {
            return colorRegistry;
        }

        @Override
        public FontRegistry getFontRegistry() {
            return fontRegistry;
        }

        @Override
        public void dispose() {
        }

        /**
         * No theme data here: every key gives null, 0 or false, and keySet is empty.
         */
        @Override
        public String getString(String key) {
            return null;
        }

        @Override
        public int getInt(String key) {
            return 0;
        }

        @Override
        public boolean getBoolean(String key) {
            return false;
        }

        @Override
        public Set<String> keySet() {
            return Set.of();
        }

        @Override
        public void addPropertyChangeListener(IPropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(IPropertyChangeListener listener) {
        }
    }
}
