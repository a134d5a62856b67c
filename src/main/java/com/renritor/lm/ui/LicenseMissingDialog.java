/*
 * Warning dialog shown when the product has no valid license. It offers import, trial, manage and
 * cancel buttons and returns one of the id constants. When an error is passed, its message is
 * appended and the dialog is shown as an error instead of a warning.
 */
package com.renritor.lm.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.code.Nullable;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;

/**
 * Tells that the product has no valid license and offers the ways to get one.
 * Returns {@link #IMPORT_ID}, {@link #TRIAL_ID}, {@link #MANAGE_ID} or {@link IDialogConstants#CANCEL_ID}.
 */
public class LicenseMissingDialog extends MessageDialog {

    /**
     * Custom ids, returned by open and compared against by callers.
     */
    public static final int IMPORT_ID = 1000;
    public static final int TRIAL_ID = 1001;
    public static final int MANAGE_ID = 1002;

    /**
     * MessageDialog passes a button's index to buttonPressed, so this maps the index to an id; the
     * order must match the button labels in the constructor. For example, "Request trial" at index
     * 1 maps to TRIAL_ID, 1001.
     */
    private static final int[] BUTTON_IDS = {IMPORT_ID, TRIAL_ID, MANAGE_ID, IDialogConstants.CANCEL_ID};

    public LicenseMissingDialog(Shell shell, LMLicenseManager manager, LMProduct product, @Nullable Throwable error) {
        super(shell, "License required", null,
            "No valid license of " + product.getName() + " was found." + (error == null ? "" : "\n\n" + error.getMessage()),
            error == null ? WARNING : ERROR, 0, "Import license", "Request trial", "Manage licenses", IDialogConstants.CANCEL_LABEL);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The index becomes the id from BUTTON_IDS, so callers never see raw indexes.
        setReturnCode(BUTTON_IDS[buttonId]);
        close();
    }

    @Override
    protected void handleShellCloseEvent() {
        // Set after the base handling, so closing the window returns Cancel like the Cancel button
        // does.
        super.handleShellCloseEvent();
        setReturnCode(IDialogConstants.CANCEL_ID);
    }
}
