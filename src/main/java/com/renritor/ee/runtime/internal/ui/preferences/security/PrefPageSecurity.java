/*
 * Workbench preference page that stacks two sections, secure storage and security provider, in one
 * column at a shared width. The page's Restore Defaults and OK actions are passed to each section
 * in turn before the base class runs its own handling. The page works on a delegate over the
 * platform's preference store, set in init before any content is built.
 */
package com.renritor.ee.runtime.internal.ui.preferences.security;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.dbeaver.ui.preferences.PreferenceStoreDelegate;

/**
 * Security preferences: the secure storage and the security provider.
 */
public class PrefPageSecurity extends AbstractPrefPage implements IWorkbenchPreferencePage {

    /**
     * Id under which the page is registered and can be opened.
     */
    public static final String PAGE_ID = "com.renritor.preferences.security";

    /**
     * The same width hint is given to both sections so they line up.
     */
    private static final int WIDTH_HINT = 600;

    private SecureStoragePreferences secureStoragePreferences;
    private SecurityProviderPreferences securityProviderPreferences;

    @Override
    public void init(IWorkbench workbench) {
        // The dialog saves the platform store on OK
        setPreferenceStore(new PreferenceStoreDelegate(DBWorkbench.getPlatform().getPreferenceStore()));
    }

    @NotNull
    @Override
    protected Control createPreferenceContent(@NotNull Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        // Created in this order, so the storage section sits above the provider section.
        secureStoragePreferences = new SecureStoragePreferences(composite, WIDTH_HINT);
        securityProviderPreferences = new SecurityProviderPreferences(composite, WIDTH_HINT);
        return composite;
    }

    @Override
    protected void performDefaults() {
        // Each section resets its own controls; the base class then handles the page's store.
        secureStoragePreferences.performDefaults();
        securityProviderPreferences.performDefaults();
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        // Both sections save first, so the base class sees their values when it finishes.
        secureStoragePreferences.performOk();
        securityProviderPreferences.performOk();
        return super.performOk();
    }
}
