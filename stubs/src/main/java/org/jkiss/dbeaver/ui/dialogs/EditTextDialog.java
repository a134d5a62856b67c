/*
 * Stand-in for the host platform's text dialog: shows a multi-line text.
 */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditTextDialog extends BaseDialog {

    private final String text;
    private boolean autoSize;

    /**
     * The readonly argument is ignored in this stub and the text field is always read-only, while
     * the host's dialog lets the text be edited when readonly is false.
     */
    public EditTextDialog(Shell shell, String title, String text, boolean readonly) {
        super(shell, title, null);
        this.text = text;
    }

    /**
     * Sizes the text field to its content instead of a fixed size.
     */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        Text textControl = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        textControl.setText(text == null ? "" : text);
        GridData gd = new GridData(GridData.FILL_BOTH);
        if (!autoSize) {
            gd.widthHint = 400;
            gd.heightHint = 200;
        }
        textControl.setLayoutData(gd);
        return composite;
    }
}
