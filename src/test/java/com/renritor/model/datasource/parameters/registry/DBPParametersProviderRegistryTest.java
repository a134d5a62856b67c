/*
 * Tests the registry of secret parameter provider configurations kept in a properties file.
 * Configurations added to a registry built on a file are written there, and a second registry on
 * the same path reads them back with their type and settings. The tests also check that unknown
 * ids throw. They then load a stored configuration whose provider is not registered and check that
 * it appears in the preferences page table with an error text.
 */
package com.renritor.model.datasource.parameters.registry;

import com.renritor.ee.runtime.UITest;
import com.renritor.ee.runtime.internal.ui.preferences.secrets.SecretParametersProvidersPrefPage;
import com.renritor.model.cyberark.CyberArkParametersProviderConfiguration;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.vault.VaultParametersProviderConfiguration;
import org.eclipse.swt.widgets.Table;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DBPParametersProviderRegistryTest extends UITest {

    @Test
    void configurationsSurviveARestartAndUnknownIdsFail() throws Exception {
        // Each test uses its own subfolder of the test home, so the two files do not mix.
        Path file = home.resolve("registry-test/secret-providers.properties");
        DBPParametersProviderRegistry registry = new DBPParametersProviderRegistry(file);
        VaultParametersProviderConfiguration vault = (VaultParametersProviderConfiguration)
            registry.getProviderDescriptor("vault").getInstance().createDefaultConfiguration();
        vault.setConfigurationId("v1");
        vault.setConfigurationName("Vault");
        vault.setAuthType(VaultParametersProviderConfiguration.AuthType.OAUTH2);
        vault.setSsoCallbackPort(8765);
        registry.addOrUpdateConfiguration(vault);

        // A fresh registry on the same file reads back what addOrUpdateConfiguration wrote,
        // including the auth type and port.
        DBPParametersConfiguration reloaded = new DBPParametersProviderRegistry(file).getProviderConfiguration("v1");
        assertInstanceOf(VaultParametersProviderConfiguration.class, reloaded);
        assertEquals(VaultParametersProviderConfiguration.AuthType.OAUTH2, ((VaultParametersProviderConfiguration) reloaded).getAuthType());
        assertEquals(8765, ((VaultParametersProviderConfiguration) reloaded).getSsoCallbackPort());

        DBPParametersConfiguration second = registry.getProviderDescriptor("cyberark").getInstance().createDefaultConfiguration();
        second.setConfigurationId("c1");
        second.setConfigurationName("CyberArk");
        registry.addOrUpdateConfiguration(second);
        // Adding vault again updates it in place: the order stays v1 then c1 and no duplicate
        // appears.
        registry.addOrUpdateConfiguration(vault);
        assertEquals(List.of("v1", "c1"), registry.getAllConfigurations().stream().map(DBPParametersConfiguration::getConfigurationId).toList());

        // A missing configuration throws DBCException, while an unknown descriptor or deleting an
        // unknown id throws DBException.
        assertThrows(DBCException.class, () -> registry.getProviderConfiguration("missing"));
        assertThrows(DBException.class, () -> registry.getProviderDescriptor("missing"));
        assertThrows(DBException.class, () -> registry.deleteConfiguration("missing"));
    }

    @Test
    void configurationOfAnUnknownProviderIsListedWithTheError() throws Exception {
        Path file = home.resolve("registry-test2/secret-providers.properties");
        Files.createDirectories(file.getParent());
        // One configuration, gone, whose provider id retired is not registered, and loading it
        // still succeeds.
        Files.writeString(file, "configurations=gone\ncfg.gone.provider=retired\ncfg.gone.name=Old provider\n");
        DBPParametersConfiguration stored = new DBPParametersProviderRegistry(file).getProviderConfiguration("gone");
        assertEquals("retired", stored.getProviderId());

        // Added straight to the shared registry's list so the preferences page lists it, and
        // removed in finally to leave that list as it was.
        DBPParametersProviderRegistry.getInstance().getAllConfigurations().add(stored);
        try {
            Table table = find(openPage(PluginRegistry.getInstance().createPreferencePage(SecretParametersProvidersPrefPage.PAGE_ID)).getShell(), Table.class, t -> true);
            // The first row shows the configuration name and, in the second column, the error for
            // the missing provider.
            assertEquals("Old provider|Secret parameters provider 'retired' not found", table.getItem(0).getText(0) + "|" + table.getItem(0).getText(1));
        } finally {
            DBPParametersProviderRegistry.getInstance().getAllConfigurations().remove(stored);
        }
    }
}
