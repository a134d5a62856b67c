/*
 * Preference and property page that lists all registry parameter configurations in a two-column
 * table of name and provider label, with Add, Edit and Delete tool items. When secret providers
 * are disabled for the workspace it shows only a message label. Each row's data holds its
 * configuration object, and updateButtons copies the selected row's object into
 * selectedConfiguration, which Edit and Delete then act on. Add goes through ProviderSelectDialog,
 * then the provider's default configuration with a random id, then EditConfigurationDialog. The
 * dialogs and the delete action write to the registry at once, so performOk has nothing left to
 * save. Opening the page requires the "admin" realm permission.
 */
package com.renritor.ee.runtime.internal.ui.preferences.secrets;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;

import java.util.UUID;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.internal.UIMessages;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;

public class SecretParametersProvidersPrefPage extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    public static final String PAGE_ID = "com.renritor.preferences.secretManagers";
    private static final Log log = Log.getLog(SecretParametersProvidersPrefPage.class);

    private Table configsTable;
    private IAdaptable element;
    private DBPParametersConfiguration selectedConfiguration;

    private ToolItem editButton;
    private ToolItem deleteButton;
    /**
     * Read once in the constructor, so toggling the workspace setting takes effect only for a
     * newly created page.
     */
    private final boolean enabledSecretManagement;

    public SecretParametersProvidersPrefPage() {
        enabledSecretManagement = DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders();
        // Hides the Default and Apply buttons; performDefaults is reused below only to fill the
        // table.
        noDefaultAndApplyButton();
    }

    @NotNull
    @Override
    protected Control createPreferenceContent(@NotNull Composite parent) {
        Composite group = UIUtils.createComposite(parent, 2);

        // In the disabled case the table, tool items and listeners are never created, so no code
        // path reaches the methods that use them.
        if (!enabledSecretManagement) {
            return UIUtils.createLabel(parent, UIMessages.preference_page_disabled_secret_management);
        }

        // SWT.SINGLE allows at most one selected row, so one selection index identifies the
        // configuration that Edit and Delete act on.
        configsTable = new Table(group, SWT.BORDER | SWT.SINGLE);
        configsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        UIUtils.createTableColumn(configsTable, SWT.LEFT, "Configuration");
        UIUtils.createTableColumn(configsTable, SWT.LEFT, "Provider");
        configsTable.setHeaderVisible(true);
        configsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Edits via the same path as the Edit button; if nothing is selected, the provider lookup
        // returns null and nothing opens.
        configsTable.addMouseListener(MouseListener.mouseDoubleClickAdapter((e) -> {
            editSelectedConfiguration();
        }));

        ToolBar toolbar = new ToolBar(group, SWT.FLAT | SWT.VERTICAL);
        toolbar.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        UIUtils.createToolItem(toolbar, "Add", UIIcon.ADD, SelectionListener.widgetSelectedAdapter(e -> {
            createNewConfiguration();
        }));
        editButton = UIUtils.createToolItem(toolbar, "Edit", UIIcon.EDIT, SelectionListener.widgetSelectedAdapter(e -> {
            editSelectedConfiguration();
        }));
        // Edit and Delete start disabled because no row is selected yet.
        editButton.setEnabled(false);
        deleteButton = UIUtils.createToolItem(toolbar, "Delete", UIIcon.DELETE, SelectionListener.widgetSelectedAdapter(e -> {
            deleteSelectedConfiguration();
        }));
        deleteButton.setEnabled(false);

        configsTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            updateButtons();
        }));

        // Runs later on the UI thread, after performDefaults has added the rows, so the columns
        // are sized to the actual content.
        UIUtils.asyncExec(() -> UIUtils.packColumns(configsTable, true));

        // Fills the table from the registry.
        performDefaults();
        return group;
    }

    private void deleteSelectedConfiguration() {
        if (UIUtils.confirmAction(
            getShell(),
            "Delete configuration",
            "Are you sure you want to delete secret parameters provider configuration '" + selectedConfiguration.getConfigurationName() + "'?")) {
            try {
                // The registry entry is removed first; if it throws, the row and the selection
                // stay as they were.
                DBPParametersProviderRegistry.getInstance().deleteConfiguration(selectedConfiguration.getConfigurationId());
                // Disposes the row at the current selection index, which is the row
                // selectedConfiguration came from.
                final TableItem item = configsTable.getItem(configsTable.getSelectionIndex());
                item.dispose();

                selectedConfiguration = null;
                // Recomputes the selection from the table and sets the Edit and Delete state to
                // match it.
                updateButtons();
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError("Delete secret configuration", "Error deleting configuration", e);
            }
        }
    }

    private void createNewConfiguration() {
        ProviderSelectDialog selectDialog = new ProviderSelectDialog(getShell());
        if (selectDialog.open() == IDialogConstants.OK_ID) {
            final DBPParametersProviderDescriptor provider = selectDialog.getSelectedProvider();
            // Guards against OK being pressed when the registry offered no providers.
            if (provider == null) {
                return;
            }

            DBPParametersConfiguration newCfg = provider.getInstance().createDefaultConfiguration();
            // A random UUID gives the new configuration its own id; deleteConfiguration later
            // receives this id.
            newCfg.setConfigurationId(UUID.randomUUID().toString());
            EditConfigurationDialog cfgDialog = new EditConfigurationDialog(
                getShell(),
                provider,
                newCfg
            );
            if (cfgDialog.open() == IDialogConstants.OK_ID) {
                // The row is added only on OK, after the dialog has stored the configuration.
                // Because the dialog updated newCfg in place, the row shows the entered name.
                addConfigurationItem(newCfg);
            }
        }
    }

    private void editSelectedConfiguration() {
        final DBPParametersProviderDescriptor provider = getSelectedConfigurationProvider();
        if (provider != null) {
            EditConfigurationDialog cfgDialog = new EditConfigurationDialog(
                getShell(),
                provider,
                selectedConfiguration
            );
            if (cfgDialog.open() == IDialogConstants.OK_ID) {
                // Only the name column is refreshed; the provider cannot change, since the dialog
                // edits under the same provider.
                configsTable.getItem(configsTable.getSelectionIndex()).setText(selectedConfiguration.getConfigurationName());
            }
        }
    }

    private void updateButtons() {
        int selectionIndex = configsTable.getSelectionIndex();
        // Row data is always a DBPParametersConfiguration set by addConfigurationItem; an index of
        // -1 gives null and disables both tool items.
        selectedConfiguration = selectionIndex < 0 ? null : (DBPParametersConfiguration) configsTable.getItem(selectionIndex).getData();
        editButton.setEnabled(selectedConfiguration != null);
        deleteButton.setEnabled(selectedConfiguration != null);
    }

    public DBPParametersConfiguration getSelectedConfiguration() {
        return selectedConfiguration;
    }

    /**
     * Returns null when nothing is selected or the provider id cannot be resolved; in the second
     * case the error is logged.
     */
    private DBPParametersProviderDescriptor getSelectedConfigurationProvider() {
        if (selectedConfiguration == null) {
            return null;
        }
        try {
            return DBPParametersProviderRegistry.getInstance().getProviderDescriptor(selectedConfiguration.getProviderId());
        } catch (DBException e) {
            log.error(e);
            return null;
        }
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    protected void performDefaults() {
        DBPParametersProviderRegistry registry = DBPParametersProviderRegistry.getInstance();
        // Appends one row per registry configuration in the order getAllConfigurations returns
        // them.
        for (DBPParametersConfiguration config : registry.getAllConfigurations()) {
            addConfigurationItem(config);
        }
    }

    private void addConfigurationItem(DBPParametersConfiguration config) {
        TableItem item = new TableItem(configsTable, SWT.NONE);
        item.setData(config);
        item.setText(0, config.getConfigurationName());

        try {
            DBPParametersProviderDescriptor providerDescriptor = DBPParametersProviderRegistry.getInstance().getProviderDescriptor(config.getProviderId());
            item.setText(1, providerDescriptor.getLabel());
        } catch (DBException e) {
            // A failed provider lookup still keeps the row, with the exception message in the
            // provider column.
            item.setText(1, e.getMessage());
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean performOk() {
        // Nothing is saved here, because each add, edit and delete has already reached the
        // registry.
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

    @Override
    protected boolean hasAccessToPage() {
        // Restricts the page to users holding the "admin" realm permission.
        return DBWorkbench.getPlatform().getWorkspace().hasRealmPermission("admin");
    }
}
