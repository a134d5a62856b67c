/*
 * Tests the connection editor part that links a connection to an external parameters
 * configuration. Each test swaps in only the configurations it needs, builds the part in a plain
 * shell, edits its fields, and checks what survives a save and a reload through the data source
 * registry. The shared configuration list is emptied before each test and refilled afterwards, so
 * the tests do not see each other's configurations. Each test also gets a fresh project named
 * after its test method, so saved connections cannot mix between tests.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.ee.runtime.UITest;
import com.renritor.model.cyberark.CyberArkParametersProviderConfiguration;
import com.renritor.model.datasource.DataSourceDescriptorPRO;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.model.vault.VaultParametersProviderConfiguration;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.ui.UIServiceConnectionEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ConnectionEditorAdvancedTest extends UITest {

    private final List<DBPParametersConfiguration> configurations = DBPParametersProviderRegistry.getInstance().getAllConfigurations();
    private final List<DBPParametersConfiguration> saved = new ArrayList<>();
    private DBPDataSourceRegistry dataSources;
    private Shell shell;

    @BeforeEach
    void keepRegistry(TestInfo test) throws Exception {
        // The current contents are copied before clearing, so restoreRegistry can put back exactly
        // what was there.
        saved.addAll(configurations);
        configurations.clear();
        dataSources = project(test.getTestMethod().orElseThrow().getName()).getDataSourceRegistry();
    }

    @AfterEach
    void restoreRegistry() {
        configurations.clear();
        configurations.addAll(saved);
    }

    private void addConfiguration(DBPParametersConfiguration configuration, String id) {
        configuration.setConfigurationId(id);
        configuration.setConfigurationName(id + " name");
        configurations.add(configuration);
    }

    private UIServiceConnectionEditor open(DataSourceDescriptorPRO connection) {
        // Creates the class of the first part registered under the connection editor extension
        // point.
        UIServiceConnectionEditor editor = (UIServiceConnectionEditor) PluginRegistry.getInstance().createInstance(
            PluginRegistry.getInstance().getElements("org.jkiss.dbeaver.ui.connectionEditor", "part").get(0), "class");
        // A new shell is made for each open and kept in the field, so later searches see only the
        // latest editor's controls. The base class disposes every shell after the test.
        shell = new Shell(display);
        shell.setLayout(new GridLayout(1, false));
        editor.createControl(shell, connection, () -> { });
        editor.loadSettings(connection);
        return editor;
    }

    /**
     * Saves the connection and reads it back from its registry file.
     */
    private DataSourceDescriptorPRO saveAndReload(UIServiceConnectionEditor editor, DataSourceDescriptorPRO connection) {
        // Looking the connection up again by id after the refresh makes the assertions check the
        // stored state, not the object the editor just wrote to.
        editor.saveSettings(connection);
        dataSources.flushConfig();
        dataSources.refreshConfig();
        return (DataSourceDescriptorPRO) dataSources.getDataSource(connection.getId());
    }

    @Test
    void withoutConfigurationsThePartIsEmpty() {
        // This connection is never added to the registry, because this test saves nothing.
        DataSourceDescriptorPRO connection = new DataSourceDescriptorPRO(dataSources, "none", "None");
        UIServiceConnectionEditor editor = open(connection);
        // With no configurations the part builds no controls, yet it still counts as complete.
        assertEquals(0, shell.getChildren().length);
        assertTrue(editor.isComplete());
        assertFalse(editor.isExternalConfigurationProvided());
    }

    @Test
    void singleConfigurationIsImplied() {
        addConfiguration(new VaultParametersProviderConfiguration(), "only");
        DataSourceDescriptorPRO connection = new DataSourceDescriptorPRO(dataSources, "one", "One");
        dataSources.addDataSource(connection);
        UIServiceConnectionEditor editor = open(connection);
        // With exactly one configuration the part shows no combo, and the secret field is enabled
        // straight away.
        assertEquals("HashiCorp Vault", find(shell, Group.class, g -> true).getText());
        assertTrue(findAll(shell, Combo.class, c -> true).isEmpty());
        Text secretName = field(shell, "Secret name");
        assertTrue(secretName.getEnabled());
        secretName.setText("db/password");
        assertTrue(editor.isExternalConfigurationProvided());

        connection = saveAndReload(editor, connection);
        assertEquals("only", connection.getExternalParametersConfig().getConfigurationId());
        editor = open(connection);
        secretName = field(shell, "Secret name");
        assertEquals("db/password", secretName.getText());
        // Clearing the secret name is what drops the link on save, even though the single
        // configuration is still implied.
        secretName.setText("");
        assertNull(saveAndReload(editor, connection).getExternalParametersConfig());
    }

    @Test
    void severalConfigurationsAreChosenSavedAndCleared() {
        addConfiguration(new VaultParametersProviderConfiguration(), "first");
        addConfiguration(new CyberArkParametersProviderConfiguration(), "second");
        DataSourceDescriptorPRO connection = new DataSourceDescriptorPRO(dataSources, "two", "Two");
        dataSources.addDataSource(connection);
        UIServiceConnectionEditor editor = open(connection);
        Combo combo = field(shell, "Configuration");
        // The combo lists None first, then each configuration under the name addConfiguration gave
        // it, in the order they were added.
        assertEquals(List.of("None", "first name", "second name"), List.of(combo.getItems()));
        assertFalse(editor.isComplete());
        assertFalse(((Text) field(shell, "Secret name")).getEnabled());

        select(combo, "second name");
        ((Text) field(shell, "Secret name")).setText("conjur/db");
        assertTrue(editor.isComplete());
        connection = saveAndReload(editor, connection);
        assertEquals("second", connection.getExternalParametersConfig().getConfigurationId());
        assertEquals("conjur/db", connection.getExternalParametersConfig().getSecretName());

        editor = open(connection);
        combo = field(shell, "Configuration");
        assertEquals("second name", combo.getText());
        assertEquals("conjur/db", ((Text) field(shell, "Secret name")).getText());
        select(combo, "first name");
        connection = saveAndReload(editor, connection);
        assertEquals("first", connection.getExternalParametersConfig().getConfigurationId());

        editor = open(connection);
        // Choosing None drops the link on save, even though a secret name was stored before.
        select(field(shell, "Configuration"), "None");
        assertNull(saveAndReload(editor, connection).getExternalParametersConfig());
    }
}
