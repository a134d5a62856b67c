/*
 * Stand-in for the host platform's preference page base: a JFace preference page whose content
 * is shown only to a user with access to it.
 */
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ui.UIUtils;

public abstract class AbstractPrefPage extends PreferencePage {

    @Override
    protected Control createContents(Composite parent) {
        if (!hasAccessToPage()) {
            noDefaultAndApplyButton();
            return UIUtils.createLabel(parent, "You do not have permission to change these settings.");
        }
        return createPreferenceContent(parent);
    }

    @NotNull
    protected abstract Control createPreferenceContent(@NotNull Composite parent);

    protected boolean hasAccessToPage() {
        return true;
    }

    /**
     * The host restarts its workbench; without a running workbench the change applies at the next
     * start.
     */
    protected void restartWorkbenchOnPrefChange() {
        if (PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().restart();
        }
    }
}
