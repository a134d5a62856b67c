package com.renritor.ee.runtime.ui.security;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * The window to open dialogs over: the active one, else a hidden one made here and disposed on
 * close.
 */
public class MainWindowProvider implements AutoCloseable {

    @Nullable
    private Shell ownShell;

    public Shell getActiveShell() {
        Shell shell = UIUtils.getActiveWorkbenchShell();
        if (shell == null) {
            ownShell = new Shell(Display.getDefault());
            shell = ownShell;
        }
        return shell;
    }

    @Override
    public void close() {
        if (ownShell != null) {
            ownShell.dispose();
            ownShell = null;
        }
    }
}
