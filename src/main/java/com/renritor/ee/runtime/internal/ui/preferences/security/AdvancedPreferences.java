/*
 * Preference page that embeds the Equinox secure storage "Advanced" tab and passes the page's
 * Restore Defaults and OK actions on to that tab.
 */
package com.renritor.ee.runtime.internal.ui.preferences.security;

import org.eclipse.equinox.internal.security.ui.storage.TabAdvanced;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;

/**
 * The secure storage's advanced settings: Equinox's own, hosted in a page.
 */
public class AdvancedPreferences extends PreferencePage {

    private TabAdvanced advancedTab;

    public AdvancedPreferences() {
        setTitle("Secure storage");
    }

    @Override
    protected Control createContents(Composite parent) {
        TabFolder folder = new TabFolder(parent, SWT.TOP);
        // The tab puts its controls inside the folder and is kept so later page actions can reach
        // it.
        advancedTab = new TabAdvanced(folder, 0, parent.getShell());
        return folder;
    }

    @Override
    protected void performDefaults() {
        // The tab resets its own settings first, then the page runs its usual defaults handling.
        advancedTab.performDefaults();
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        // The tab applies its own settings; the page's result is what the dialog receives.
        advancedTab.performOk();
        return super.performOk();
    }
}
