/*
 * Stand-in for the host platform's user interface: error reports in dialogs.
 */
package org.jkiss.dbeaver.runtime.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class DBPPlatformUI {

    private static final Log log = Log.getLog(DBPPlatformUI.class);

    public void showError(String title, @Nullable String message) {
        showError(title, message, new Status(IStatus.ERROR, "host", message));
    }

    public void showError(String title, @Nullable String message, Throwable error) {
        showError(title, message, GeneralUtils.makeExceptionStatus(error));
    }

    public void showError(String title, @Nullable String message, IStatus status) {
        log.error(title + ": " + (message != null ? message : status.getMessage()));
        UIUtils.syncExec(() -> ErrorDialog.openError(UIUtils.getActiveWorkbenchShell(), title, message, status));
    }
}
