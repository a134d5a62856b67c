/*
 * Adds an optional secret-parameters group to the connection editor, which links a data source to
 * a registered parameters configuration and a secret name. createControl builds the controls only
 * when the registry has at least one configuration and the workspace enables secret providers;
 * with exactly one configuration no combo is shown and that configuration is implied. loadSettings
 * fills the controls from the container's existing external parameters, and saveSettings writes
 * them back, or writes null when nothing usable is chosen. paramConfigs, selectedConfig and
 * externalParams are shared between these calls, so createControl has to run before the other
 * methods.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.model.datasource.DataSourceDescriptorPRO;
import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIServiceConnectionEditor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class ConnectionEditorAdvanced implements UIServiceConnectionEditor {
    private static final Log log = Log.getLog(ConnectionEditorAdvanced.class);

    private Text secretNameText;
    /**
     * Every configuration from the registry, captured in createControl; combo item i maps to
     * paramConfigs.get(i - 1) because item 0 is "None".
     */
    private List<? extends DBPParametersConfiguration> paramConfigs;
    private Combo configsCombo;
    /**
     * Object read in loadSettings; saveSettings updates it in place when it exists instead of
     * creating a new one.
     */
    private DBPDatasourceExternalParameters externalParams;
    /**
     * Configuration picked in the combo, or the only one when exactly one exists; null means no
     * configuration is linked.
     */
    private DBPParametersConfiguration selectedConfig;

    @Override
    public void createControl(@NotNull Composite parent, DBPDataSourceContainer object, @NotNull Runnable propertyChangeListener) {
        DBPParametersProviderRegistry registry = DBPParametersProviderRegistry.getInstance();
        paramConfigs = registry.getAllConfigurations();
        // Returning here leaves configsCombo and secretNameText null, which is why the other
        // methods re-check the same two conditions or test for null before using them.
        if (paramConfigs.isEmpty()) {
            // No providers defined
            return;
        }
        if (!DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders()) {
            // Custom parameters are disabled in workspace
            return;
        }

        // Exactly one configuration gives a 2-column group titled with its provider's label;
        // otherwise the group is titled "Secret parameters" and gets 4 columns so the combo and
        // the text field each fit with their labels.
        DBPParametersConfiguration singleConfig = paramConfigs.size() == 1 ? paramConfigs.get(0) : null;
        DBPParametersProviderDescriptor singleProvider = singleConfig == null ? null : registry.getProviderOrNull(singleConfig.getProviderId());

        Group group = UIUtils.createControlGroup(
            parent,
            singleProvider == null ? "Secret parameters" : singleProvider.getLabel(),
            singleConfig == null ? 4 : 2,
            GridData.FILL_HORIZONTAL,
            SWT.DEFAULT);

        if (singleConfig == null) {
            // Select configuration
            configsCombo = UIUtils.createLabelCombo(group, "Configuration", "Secret parameters configuration", SWT.DROP_DOWN | SWT.READ_ONLY);
            configsCombo.add("None");
            configsCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // Index 0 is "None": choosing it clears selectedConfig and disables the secret
                // name; index 2, for example, selects paramConfigs.get(1).
                int selectionIndex = configsCombo.getSelectionIndex();
                secretNameText.setEnabled(selectionIndex > 0);
                selectedConfig = selectionIndex <= 0 ? null : paramConfigs.get(selectionIndex - 1);
            }));
            configsCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            for (DBPParametersConfiguration cfg : paramConfigs) {
                configsCombo.add(cfg.getConfigurationName());
            }
        }

        secretNameText = UIUtils.createLabelText(group, "Secret name", "", SWT.BORDER);
        // Each edit notifies the editor so it can re-check the page.
        secretNameText.addModifyListener(e -> propertyChangeListener.run());
        // Starts disabled; loadSettings enables it once a configuration is resolved.
        secretNameText.setEnabled(false);
    }

    @Override
    public void loadSettings(@NotNull DBPDataSourceContainer dataSourceContainer) {
        if (paramConfigs.isEmpty()) {
            return;
        }
        if (!DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders()) {
            // Custom parameters are disabled in workspace
            return;
        }
        // A lone configuration is preselected, but existing external parameters override it below:
        // selectedConfig is reset to null first, so an id that cannot be resolved leaves nothing
        // selected.
        if (paramConfigs.size() == 1) {
            selectedConfig = paramConfigs.get(0);
        }
        if (dataSourceContainer instanceof DataSourceDescriptorPRO ddp) {
            externalParams = ddp.getExternalParametersConfig();
            if (externalParams != null) {
                selectedConfig = null;
                if (!CommonUtils.isEmpty(externalParams.getConfigurationId())) {
                    try {
                        selectedConfig = DBPParametersProviderRegistry.getInstance().getProviderConfiguration(externalParams.getConfigurationId());
                    } catch (DBCException e) {
                        // A failed lookup is only logged at debug level and leaves selectedConfig
                        // null.
                        log.debug(e);
                    }
                }
                if (selectedConfig != null) {
                    if (configsCombo != null) {
                        configsCombo.setText(selectedConfig.getConfigurationName());
                    }
                    secretNameText.setText(CommonUtils.notEmpty(externalParams.getSecretName()));
                }
            }
            // Enabled whenever a configuration is known, including a lone one preselected when the
            // container has no external parameters.
            secretNameText.setEnabled(selectedConfig != null);
        }
    }

    @Override
    public void saveSettings(@NotNull DBPDataSourceContainer dataSourceContainer) {
        if (!(dataSourceContainer instanceof DataSourceDescriptorPRO dsp)) return;
        // Any of these conditions, and also an empty secret name below, removes the external
        // parameters from the descriptor.
        if (paramConfigs.isEmpty() ||
            !DBWorkbench.getPlatform().getWorkspace().isEnabledSecretProviders() ||
            selectedConfig == null)
        {
            dsp.setExternalParametersConfig(null);
        } else {
            String secretName = secretNameText.getText();
            if (CommonUtils.isEmpty(secretName)) {
                dsp.setExternalParametersConfig(null);
            } else {
                if (externalParams == null) {
                    externalParams = new DBPDatasourceExternalParameters(selectedConfig.getConfigurationId(), secretName);
                } else {
                    externalParams.setConfigurationId(selectedConfig.getConfigurationId());
                    externalParams.setSecretName(secretName);
                }
                dsp.setExternalParametersConfig(externalParams);
            }
        }
    }

    @Override
    public void resetSettings(@NotNull DBPDataSourceContainer dataSourceContainer) {

    }

    public boolean isComplete() {
        // With a combo present, the page is complete only when a real configuration rather than
        // "None" is chosen; without a combo it is always complete.
        if (configsCombo != null && configsCombo.getSelectionIndex() <= 0) {
            return false;
        }
        return true;
    }

    public boolean isExternalConfigurationProvided() {
       // True only when the secret-name field exists and holds text; the selected configuration is
       // not checked here.
       if ((secretNameText != null) && (!CommonUtils.isEmpty(secretNameText.getText()))) {
           return true;
       }

        return false;
    }
}
