/*
 * Provides a page that can serve as a workbench preference page or as a property page, and its
 * only content is a label. It hides the Restore Defaults and Apply buttons, keeps no settings,
 * always reports itself valid and always accepts OK.
 */
package com.renritor.ee.runtime.ui.connections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;

/**
 * Cloud manager local configuration page
 */
public class LocalCloudsConfigPage extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    /**
     * Stores the element the page was opened for when it is used as a property page; setElement
     * stores it and getElement returns it, and nothing else here reads it.
     */
    private IAdaptable element;

    public LocalCloudsConfigPage() {
    }

    @NotNull
    @Override
    protected Control createPreferenceContent(@NotNull Composite parent) {
        // Removes the Restore Defaults and Apply buttons, since the page holds no values that
        // could be reset or applied.
        noDefaultAndApplyButton();

        return UIUtils.createLabel(parent, "Command line tools configurations");
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected void performDefaults() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean performOk() {
        // There are no fields to save, so OK always succeeds.
        return true;
    }

    @Override
    public IAdaptable getElement() {
        return element;
    }

    @Override
    public void setElement(IAdaptable element) {
        this.element = element;
    }

}
