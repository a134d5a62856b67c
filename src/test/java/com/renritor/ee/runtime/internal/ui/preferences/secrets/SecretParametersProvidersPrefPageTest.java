/*
 * Tests the page that lists secret-provider configurations: adding one through a provider chooser
 * and an edit dialog, editing it by double click, deleting it after confirmation, and refusing
 * incomplete input. Each change is checked both in the table and in secret-providers.properties in
 * the metadata folder. The registry is a shared singleton, so it is emptied before each test.
 * Handlers given to when answer dialogs in the order they were queued, so two handlers with the
 * same title answer two successive dialogs.
 */
package com.renritor.ee.runtime.internal.ui.preferences.secrets;

import com.renritor.ee.runtime.UITest;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;
import com.renritor.model.vault.VaultParametersProviderConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SecretParametersProvidersPrefPageTest extends UITest {

    private final DBPParametersProviderRegistry registry = DBPParametersProviderRegistry.getInstance();

    @BeforeEach
    void clearRegistry() throws Exception {
        // Iterates over a copy, so the loop does not depend on whether getAllConfigurations
        // returns a live view of the collection that deleteConfiguration changes.
        for (DBPParametersConfiguration configuration : new ArrayList<>(registry.getAllConfigurations())) {
            registry.deleteConfiguration(configuration.getConfigurationId());
        }
    }

    private static String savedFile() throws Exception {
        return Files.readString(GeneralUtils.getMetadataFolder().resolve("secret-providers.properties"));
    }

    private static List<String> rows(Table table) {
        // Each row becomes the text of column 0 and column 1 joined by a bar, for example Vault 1
        // followed by the provider name.
        return Arrays.stream(table.getItems()).map(i -> i.getText(0) + "|" + i.getText(1)).toList();
    }

    private static void selectRow(Table table, int index) {
        // A programmatic setSelection does not fire SWT Selection events, so the listeners are
        // notified by hand.
        table.setSelection(index);
        table.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void addEditAndDeleteAVaultConfiguration() throws Exception {
        when("Choose provider", dialog -> press(dialog, "OK"))
            .when("Edit secret configuration", dialog -> {
                ((Text) field(dialog, "Name")).setText("Vault 1");
                ((Text) field(dialog, "Server URL")).setText("https://vault.test");
                ((Text) field(dialog, "Token")).setText("s.token");
                press(dialog, "OK");
            });
        Shell shell = openPage(PluginRegistry.getInstance().createPreferencePage(SecretParametersProvidersPrefPage.PAGE_ID)).getShell();
        Table table = find(shell, Table.class, t -> true);
        click(shell, "Add");
        assertEquals(List.of("Vault 1|HashiCorp Vault"), rows(table));
        // The token is written to the file under prop.token, next to the name.
        assertTrue(savedFile().contains("name=Vault 1") && savedFile().contains("prop.token=s.token"), savedFile());

        when("Edit secret configuration", dialog -> {
            assertEquals("https://vault.test", ((Text) field(dialog, "Server URL")).getText());
            ((Text) field(dialog, "Name")).setText("Vault 2");
            press(dialog, "OK");
        });
        selectRow(table, 0);
        // A double click on the selected row opens the edit dialog, and that dialog must show the
        // stored server URL.
        table.notifyListeners(SWT.MouseDoubleClick, new Event());
        assertEquals(List.of("Vault 2|HashiCorp Vault"), rows(table));
        assertTrue(savedFile().contains("name=Vault 2"), savedFile());

        // The first Delete is answered No and keeps the row; the second is answered Yes and
        // removes it.
        when("Delete configuration", dialog -> press(dialog, "No"))
            .when("Delete configuration", dialog -> press(dialog, "Yes"));
        click(shell, "Delete");
        assertEquals(1, table.getItemCount());
        click(shell, "Delete");
        assertEquals(0, table.getItemCount());
        assertFalse(savedFile().contains("Vault 2"), savedFile());
    }

    @Test
    void configurationWithoutUiConfiguratorIsSavedByName() throws Exception {
        // The configuration is built directly and shown through EditConfigurationDialog with no
        // parent shell, without going through the page.
        DBPParametersConfiguration configuration = new DBPParametersConfiguration(VaultParametersProviderConfiguration.PROVIDER_ID);
        configuration.setConfigurationId("plain");
        when("Edit secret configuration", dialog -> {
            ((Text) field(dialog, "Name")).setText("Plain");
            press(dialog, "OK");
            // If OK does not close the dialog, Cancel closes it so the test does not block, and
            // the assertions below then fail.
            if (!dialog.isDisposed()) {
                press(dialog, "Cancel");
            }
        });
        new EditConfigurationDialog(null, registry.getProviderDescriptor(VaultParametersProviderConfiguration.PROVIDER_ID), configuration).open();
        // OK alone both registers the configuration and writes it to the file.
        assertEquals(List.of(configuration), registry.getAllConfigurations());
        assertTrue(savedFile().contains("name=Plain"), savedFile());
    }

    @Test
    void incompleteConfigurationIsNotSaved() {
        // Only a name is entered, so OK raises a Save secret configuration message; after that
        // message the edit dialog comes back and is cancelled.
        when("Choose provider", dialog -> press(dialog, "OK"))
            .when("Edit secret configuration", dialog -> {
                ((Text) field(dialog, "Name")).setText("No URL");
                press(dialog, "OK");
            })
            .when("Save secret configuration", dialog -> press(dialog, "OK"))
            .when("Edit secret configuration", dialog -> press(dialog, "Cancel"));
        Shell shell = openPage(PluginRegistry.getInstance().createPreferencePage(SecretParametersProvidersPrefPage.PAGE_ID)).getShell();
        click(shell, "Add");
        assertEquals(0, find(shell, Table.class, t -> true).getItemCount());
        // Neither the table nor the registry gains an entry.
        assertTrue(registry.getAllConfigurations().isEmpty());
    }
}
