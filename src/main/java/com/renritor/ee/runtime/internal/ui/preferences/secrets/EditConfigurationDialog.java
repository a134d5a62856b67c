/*
 * Edits one parameters configuration of a given provider. The dialog shows the provider's label
 * and id read-only, an editable name and, when a UI configurator is registered for the
 * configuration, that configurator's controls loaded from it. OK stays enabled only while the name
 * is non-empty. On OK the configurator settings and the name are written into the caller's
 * configuration object itself, which is then passed to the registry's addOrUpdateConfiguration,
 * and the provider's credentials are invalidated for the current workspace session. Any
 * DBException shows an error and keeps the dialog open.
 */
package com.renritor.ee.runtime.internal.ui.preferences.secrets;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorDescriptor;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

class EditConfigurationDialog extends BaseDialog {
    private final DBPParametersProviderDescriptor provider;
    private final DBPParametersConfiguration configuration;
    /**
     * Stays null when no configurator descriptor matches the configuration, and okPressed then
     * skips the settings check and save.
     */
    private IObjectPropertyConfigurator<DBPParametersConfiguration, DBPParametersConfiguration> configurator;

    public EditConfigurationDialog(@NotNull Shell parentShell, @NotNull DBPParametersProviderDescriptor provider, @NotNull DBPParametersConfiguration configuration) {
        super(parentShell, "Edit secret configuration", null);
        this.provider = provider;
        this.configuration = configuration;
    }

    /**
     * Assigned in createDialogArea, so updateButtons and okPressed depend on the dialog area
     * having been built first.
     */
    private Text nameText;
    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite dialogArea = super.createDialogArea(parent);
        Composite composite = UIUtils.createComposite(dialogArea, 2);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        {
            // Shows, for example, "Label (id)" so that providers with similar labels can be told
            // apart; the braces keep providerText local because it is never read again.
            final Text providerText = UIUtils.createLabelText(composite, "Provider", provider.getLabel() + " (" + provider.getId() + ")", SWT.BORDER);
            providerText.setEditable(false);
        }
        // notEmpty turns a null name into an empty string, so a configuration with no name opens
        // with OK disabled until something is typed.
        nameText = UIUtils.createLabelText(composite, "Name", CommonUtils.notEmpty(configuration.getConfigurationName()));
        nameText.addModifyListener(e -> {
            updateButtons();
        });
        // Sets the OK state for the initial name as well, since the modify listener fires only on
        // later edits.
        updateButtons();
        nameText.setFocus();

        // The lookup is keyed on the configuration object; a null result means only the provider
        // and name rows are shown.
        UIPropertyConfiguratorDescriptor uiCfgDescriptor = UIPropertyConfiguratorRegistry.getInstance().getDescriptor(configuration);
        if (uiCfgDescriptor != null) {
            try {
                configurator = uiCfgDescriptor.createConfigurator();
                // The empty callback means edits inside the configurator controls do not re-run
                // updateButtons; completeness is checked only in okPressed.
                configurator.createControl(
                    composite,
                    configuration,
                    () -> {}
                );
                // Loads values after createControl, because the controls must exist before they
                // can be filled.
                configurator.loadSettings(configuration);
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError("Bad UI configurator", "Error creating UI configurator", e);
            }
        }

        return dialogArea;
    }

    private void updateButtons() {
        enableButton(IDialogConstants.OK_ID, !CommonUtils.isEmpty(nameText.getText()));
    }

    @Override
    protected void okPressed() {
        // Order matters here. Settings and name go into the configuration before it is handed to
        // the registry. Credentials are invalidated only after the registry has the new state.
        // Without a UI configurator only the name is saved.
        try {
            if (configurator != null) {
                if (!configurator.isComplete()) {
                    // Throwing routes an incomplete configurator into the same error path, so
                    // nothing is written to the configuration or the registry.
                    throw new DBException("Configuration is incomplete");
                }

                configurator.saveSettings(configuration);
            }
            configuration.setConfigurationName(nameText.getText());
            // The same call serves new and edited configurations.
            DBPParametersProviderRegistry.getInstance().addOrUpdateConfiguration(configuration);

            // Invalidate credentials
            SMSession workspaceSession = DBWorkbench.getPlatform().getWorkspace().getWorkspaceSession();
            // Without a workspace session, invalidation is skipped and the save still succeeds.
            if (workspaceSession != null) {
                provider.getInstance().invalidateCredentials(workspaceSession, configuration);
            }
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError("Save secret configuration", "Error saving configuration", e);
            // Returning skips super.okPressed, so the dialog stays open. Any settings and name
            // already written stay in the in-memory configuration.
            return;
        }
        // Closes the dialog with OK_ID, the code callers check to know the save happened.
        super.okPressed();
    }
}
