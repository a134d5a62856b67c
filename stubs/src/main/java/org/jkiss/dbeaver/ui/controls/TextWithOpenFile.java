/*
 * Stand-in for the host platform's file path field: the browse button opens a file dialog.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class TextWithOpenFile extends TextWithOpen {

    private final String title;
    private final String[] filterExtensions;
    private final boolean openOnly;
    private final boolean multiple;

    /**
     * @param openOnly choose an existing file rather than a file to save
     * @param multiple allow several files
     */
    public TextWithOpenFile(Composite parent, String title, String[] filterExtensions, boolean openOnly, boolean multiple) {
        super(parent);
        this.title = title;
        this.filterExtensions = filterExtensions;
        this.openOnly = openOnly;
        this.multiple = multiple;
    }

    @Override
    protected void openBrowser() {
        FileDialog dialog = new FileDialog(getShell(), (openOnly ? SWT.OPEN : SWT.SAVE) | (multiple ? SWT.MULTI : SWT.NONE));
        dialog.setText(title);
        dialog.setFilterExtensions(filterExtensions);
        String path = dialog.open();
        if (path != null) {
            setText(path);
        }
    }
}
