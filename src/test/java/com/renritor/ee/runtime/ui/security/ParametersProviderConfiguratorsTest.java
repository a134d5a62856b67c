/*
 * Checks the property configurators of secret parameter providers through their SWT controls. open
 * finds the configurator through the configuration's descriptor, builds its controls on a new
 * shell, loads the configuration, and returns it so the test can call isComplete and saveSettings.
 * Fields are found by their label text. visibleGroups lists the titles of the groups now visible,
 * which shows the section that the Vault auth type combo reveals.
 */
package com.renritor.ee.runtime.ui.security;

import com.renritor.ee.runtime.UITest;
import com.renritor.model.cyberark.CyberArkParametersProviderConfiguration;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.vault.VaultParametersProviderConfiguration;
import com.renritor.model.vault.VaultParametersProviderConfiguration.AuthType;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorRegistry;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ParametersProviderConfiguratorsTest extends UITest {

    private Shell shell;

    private <T extends DBPParametersConfiguration> IObjectPropertyConfigurator<T, T> open(T configuration) {
        IObjectPropertyConfigurator<T, T> configurator = UIPropertyConfiguratorRegistry.getInstance().getDescriptor(configuration).createConfigurator();
        shell = new Shell(display);
        shell.setLayout(new GridLayout(2, false));
        // The change callback is empty, and loadSettings runs only after createControl has made
        // the controls it fills.
        configurator.createControl(shell, configuration, () -> { });
        configurator.loadSettings(configuration);
        shell.open();
        return configurator;
    }

    private Text text(String label) {
        return field(shell, label);
    }

    private List<String> visibleGroups() {
        // Only groups whose getVisible is true, kept in the order findAll returns them.
        return findAll(shell, Group.class, Group::getVisible).stream().map(Group::getText).toList();
    }

    @Test
    void vaultShowsTheGroupOfItsAuthTypeAndChecksItsFields() {
        VaultParametersProviderConfiguration vault = new VaultParametersProviderConfiguration();
        vault.setVaultUrl("https://vault.test");
        vault.setAuthType(AuthType.USERNAME_PASSWORD);
        vault.setUsername("alice");
        IObjectPropertyConfigurator<VaultParametersProviderConfiguration, VaultParametersProviderConfiguration> configurator = open(vault);
        Combo authType = find(shell, Combo.class, c -> true);
        // User name and password mode shows one group and loads the saved user name, and without a
        // password the form is incomplete.
        assertEquals(List.of("User name and password"), visibleGroups());
        assertEquals("alice", text("User name").getText());
        assertFalse(configurator.isComplete());
        text("Password").setText("secret");
        assertTrue(configurator.isComplete());

        // Token mode hides the first group, and an empty Server URL makes the form incomplete
        // again even with a token.
        select(authType, "Token");
        assertEquals(List.of("Token"), visibleGroups());
        assertFalse(configurator.isComplete());
        text("Token").setText("s.token");
        assertTrue(configurator.isComplete());
        text("Server URL").setText("");
        assertFalse(configurator.isComplete());
        text("Server URL").setText("https://vault.test");

        select(authType, "JWT");
        assertEquals(List.of("JWT"), visibleGroups());
        assertFalse(configurator.isComplete());
        text("Provider").setText("keycloak");
        assertTrue(configurator.isComplete());

        // OAuth 2 keeps the JWT group visible and adds its own, and the JWT provider typed earlier
        // stays in place while the three OAuth fields are still needed.
        select(authType, "OAuth 2");
        assertEquals(List.of("JWT", "OAuth 2"), visibleGroups());
        assertFalse(configurator.isComplete());
        text("Authorization URL").setText("https://sso.test/auth");
        text("Token URL").setText("https://sso.test/token");
        text("Client ID").setText("client");
        assertTrue(configurator.isComplete());

        Spinner port = find(shell, Spinner.class, s -> true);
        // Setting a Spinner's selection in code fires no Selection event, so one is sent by hand,
        // after which the callback URL is rebuilt from the port.
        port.setSelection(8777);
        port.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        assertEquals("http://localhost:8777/callback", text("Callback URL").getText());

        // saveSettings writes the chosen auth type, port and JWT provider, and keeps the user name
        // from the now hidden first group.
        configurator.saveSettings(vault);
        assertEquals(AuthType.OAUTH2, vault.getAuthType());
        assertEquals(8777, vault.getSsoCallbackPort());
        assertEquals("keycloak", vault.getVaultJwtProviderId());
        assertEquals("alice", vault.getUsername());
    }

    @Test
    void vaultLoadsTheCallbackUrlFromThePort() {
        VaultParametersProviderConfiguration vault = new VaultParametersProviderConfiguration();
        vault.setAuthType(AuthType.OAUTH2);
        vault.setSsoCallbackPort(9000);
        open(vault);
        // The stored port 9000 gives the callback URL on load, without any Selection event.
        assertEquals("http://localhost:9000/callback", text("Callback URL").getText());
        assertEquals("OAuth 2", find(shell, Combo.class, c -> true).getText());
    }

    @Test
    void cyberArkIsCompleteOnlyWithAllFiveTexts() {
        CyberArkParametersProviderConfiguration cyberArk = new CyberArkParametersProviderConfiguration();
        cyberArk.setBaseUrl("https://conjur.test");
        // Trust certificate is set before opening so the save can be shown to keep it.
        cyberArk.setTrustCertificate(true);
        IObjectPropertyConfigurator<CyberArkParametersProviderConfiguration, CyberArkParametersProviderConfiguration> configurator = open(cyberArk);
        List<String> labels = List.of("Account", "User name", "API key", "Policy branch");
        // The form stays incomplete until all four of these texts are filled; with the preset
        // server URL that makes five.
        for (String label : labels) {
            assertFalse(configurator.isComplete(), label);
            text(label).setText(label + " value");
        }
        assertTrue(configurator.isComplete());
        // An empty server URL makes it incomplete, yet saveSettings still writes the empty value.
        text("Server URL").setText("");
        assertFalse(configurator.isComplete());

        configurator.saveSettings(cyberArk);
        assertEquals(List.of("", "Account value", "User name value", "API key value", "Policy branch value"),
            Arrays.asList(cyberArk.getBaseUrl(), cyberArk.getAccount(), cyberArk.getUsername(), cyberArk.getApiKey(), cyberArk.getPolicyBranch()));
        assertTrue(cyberArk.isTrustCertificate());
    }
}
