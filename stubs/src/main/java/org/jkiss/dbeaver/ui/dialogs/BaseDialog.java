/*
 * Stand-in for the host platform's dialog base: a JFace dialog with a title, a resizable shell and
 * a composite dialog area.
 */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPImage;

import java.util.HashMap;
import java.util.Map;

public class BaseDialog extends Dialog {

    private final String title;
    private final Map<Integer, Boolean> pendingEnablement = new HashMap<>();

    public BaseDialog(Shell parentShell, String title, @Nullable DBPImage icon) {
        super(parentShell);
        this.title = title;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }

    @Override
    protected final void createButtonsForButtonBar(Composite parent) {
        createButtonsForButtonBar(parent, IDialogConstants.OK_ID);
    }

    /**
     * Creates OK and Cancel; the button with the given id is the default one.
     */
    protected void createButtonsForButtonBar(@NotNull Composite parent, int defaultButtonId) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, defaultButtonId == IDialogConstants.OK_ID);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, defaultButtonId == IDialogConstants.CANCEL_ID);
    }

    /**
     * Enables or disables a button; a button not created yet gets the state when it is.
     */
    public void enableButton(int id, boolean enabled) {
        Button button = getButton(id);
        if (button != null) {
            button.setEnabled(enabled);
        } else {
            pendingEnablement.put(id, enabled);
        }
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        Button button = super.createButton(parent, id, label, defaultButton);
        Boolean enabled = pendingEnablement.remove(id);
        if (enabled != null) {
            button.setEnabled(enabled);
        }
        return button;
    }
}
