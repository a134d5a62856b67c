/*
 * Stand-in for the host platform's page of settings that are global or per connection: as a
 * preference page it edits the global store; as a property page of a connection it edits that
 * connection's own store, with a choice between the global settings and the connection's own.
 */
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.PrefUtils;

public abstract class TargetPrefPage extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    @Nullable
    private IAdaptable element;
    @Nullable
    private DBPDataSourceContainer dataSourceContainer;
    @Nullable
    private Button dataSourceSettingsButton;
    private Control content;

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    public IAdaptable getElement() {
        return element;
    }

    @Override
    public void setElement(IAdaptable element) {
        this.element = element;
        this.dataSourceContainer = element instanceof DBPDataSourceContainer
            ? (DBPDataSourceContainer) element : element.getAdapter(DBPDataSourceContainer.class);
    }

    protected boolean isDataSourcePreferencePage() {
        return dataSourceContainer != null;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = UIUtils.createPlaceholder(parent, 1, 5);
        if (isDataSourcePreferencePage() && supportsDataSourceSpecificOptions()) {
            dataSourceSettingsButton = UIUtils.createCheckbox(composite, "Connection-specific settings",
                "Use these settings for this connection only", hasDataSourceSpecificOptions(dataSourceContainer), 1);
            dataSourceSettingsButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> enableContent()));
            UIUtils.createLink(composite, "<a>Configure global settings</a>",
                SelectionListener.widgetSelectedAdapter(e -> UIUtils.showPreferencesFor(getShell(), null, getPropertyPageID())));
        }
        content = super.createContents(composite);
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        loadPreferences(getTargetPreferenceStore());
        enableContent();
        return composite;
    }

    private void enableContent() {
        if (dataSourceSettingsButton != null) {
            setEnabled(content, dataSourceSettingsButton.getSelection());
        }
    }

    private static void setEnabled(Control control, boolean enabled) {
        control.setEnabled(enabled);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setEnabled(child, enabled);
            }
        }
    }

    /**
     * The connection's own store when the page is opened for a connection, else the global store.
     */
    protected DBPPreferenceStore getTargetPreferenceStore() {
        return isDataSourcePreferencePage() ? dataSourceContainer.getPreferenceStore() : DBWorkbench.getPlatform().getPreferenceStore();
    }

    @Override
    public boolean performOk() {
        DBPPreferenceStore store = getTargetPreferenceStore();
        if (dataSourceSettingsButton != null && !dataSourceSettingsButton.getSelection()) {
            clearPreferences(store);
            PrefUtils.savePreferenceStore(store);
        } else {
            savePreferences(store);
        }
        return super.performOk();
    }

    protected abstract void loadPreferences(DBPPreferenceStore store);

    protected abstract void savePreferences(DBPPreferenceStore store);

    protected abstract void clearPreferences(DBPPreferenceStore store);

    protected abstract boolean hasDataSourceSpecificOptions(DBPDataSourceContainer container);

    protected abstract boolean supportsDataSourceSpecificOptions();

    protected abstract String getPropertyPageID();
}
