/*
 * Tests the security page: choosing where credentials are stored, setting and changing the secure
 * storage password, switching the security provider option, and removing the storage. Each project
 * is created with one connection whose user and password are saved in its data-sources.properties,
 * so each change can be checked by reading that file and by asking the project's secret
 * controller. The main test is one long sequence whose steps depend on earlier ones: the storage
 * password set first is the one changed later, and the storage file removed at the end is the one
 * created along the way.
 */
package com.renritor.ee.runtime.internal.ui.preferences.security;

import com.renritor.ee.runtime.UITest;
import com.renritor.model.DBPProjectAdvanced;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesMapper;
import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

class PrefPageSecurityTest extends UITest {

    /**
     * This provider id, when written to the Equinox disabled-providers list, makes the page open
     * with Product password unselected, as the second test shows.
     */
    private static final String PROVIDER = "com.renritor.app.advanced.dbeaverpasswordprovider";
    private static final String STORAGE_PASSWORD = "Secure storage password";

    private static Shell openSecurityPage() {
        return openPage(PluginRegistry.getInstance().createPreferencePage(PrefPageSecurity.PAGE_ID)).getShell();
    }

    private static Button button(Shell shell, String label) {
        return find(shell, Button.class, b -> b.getText().equals(label));
    }

    /**
     * Answers a dialog that has new and confirmation password fields by typing the same password
     * into both.
     */
    private static Consumer<Shell> newPassword(String password) {
        return dialog -> {
            ((Text) field(dialog, "New password")).setText(password);
            ((Text) field(dialog, "Confirm password")).setText(password);
            press(dialog, "OK");
        };
    }

    /**
     * A project with one connection whose credentials are saved in its file.
     */
    private static Path project(String name, boolean ownPassword) throws Exception {
        // With ownPassword set, the project gets its own password and the useProjectPassword
        // property; the test expects such a project to keep its credentials in its own file.
        RCPProject project = project(name);
        DataSourceDescriptor connection = new DataSourceDescriptor(project.getDataSourceRegistry(), "ds", "Connection");
        connection.getConnectionConfiguration().setUserName("user");
        connection.getConnectionConfiguration().setUserPassword("secret");
        project.getDataSourceRegistry().addDataSource(connection);
        // Flushed at once, so data-sources.properties already holds the connection before any page
        // is opened.
        project.getDataSourceRegistry().flushConfig();
        if (ownPassword) {
            ((DBPProjectAdvanced) project).setProjectPassword("own");
            project.setProjectProperty("useProjectPassword", true);
        }
        return project.getMetadataFolder().resolve("data-sources.properties");
    }

    private static RCPProject workspaceProject(String name) {
        // Looks the project up in the workspace by name; orElseThrow fails if no project has that
        // name.
        return DBPPlatformDesktop.getInstance().getWorkspace().getProjects().stream()
            .filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void secureStorageCredentialsPasswordAndProviders() throws Exception {
        Path shared = project("shared", false);
        Path protectedProject = project("protected", true);
        Shell shell = openSecurityPage();
        assertTrue(button(shell, "Product password").getSelection());
        assertTrue(button(shell, "Change password").getEnabled());

        // Choosing Global settings raises a dialog, which is confirmed with OK.
        when("Global settings", dialog -> press(dialog, "OK"));
        press(shell, "Global settings");
        assertTrue(button(shell, "Global settings").getSelection());

        // Turning on Database credentials asks for a new storage password, which is answered with
        // first; the provider checkbox is pressed so that its setting is turned off.
        when(STORAGE_PASSWORD, newPassword("first"));
        press(shell, "Database credentials");
        press(shell, "Use Bouncy Castle security provider");
        press(shell, "Apply and Close");
        // After Apply, the shared project's file holds no password, while the protected project
        // keeps password=secret.
        assertFalse(Files.readString(shared).contains("password"));
        assertTrue(Files.readString(protectedProject).contains("password=secret"));
        // a later save of the protected project keeps its credentials in its own file
        workspaceProject("protected").getDataSourceRegistry().flushConfig();
        assertTrue(Files.readString(protectedProject).contains("password=secret"));
        // The storage choice is also written to workspace.properties.
        assertTrue(Files.readString(home.resolve("workspace/.metadata/workspace.properties")).contains("security.secure.password.storage=true"));
        assertFalse(DBWorkbench.getPlatform().getPreferenceStore().getBoolean("security.jce.bc"));
        assertTrue(Files.readString(home.resolve("workspace/.metadata/platform.prefs")).contains("security.jce.bc=false"));

        // Change password raises three dialogs: one for the new password, second, then a Secure
        // Storage confirmation, then a prompt where the storage password second is typed.
        when(STORAGE_PASSWORD, newPassword("second"))
            .when("Secure Storage", dialog -> press(dialog, "OK"))
            .when(STORAGE_PASSWORD, dialog -> {
                ((Text) field(dialog, "Password")).setText("second");
                press(dialog, "OK");
            });
        shell = openSecurityPage();
        press(shell, "Change password");
        // With the cached password cleared, reading ds/password below has to open the storage
        // again, which checks that the new password took effect.
        SecurePreferencesMapper.clearPasswordCache();
        RCPProject sharedProject = workspaceProject("shared");
        assertEquals("secret", DBSSecretController.getProjectSecretController(sharedProject).getPrivateSecretValue("ds/password"));

        // Turning Database credentials off moves the credential back into the file and removes it
        // from secure storage.
        press(shell, "Database credentials");
        press(shell, "Apply and Close");
        assertTrue(Files.readString(shared).contains("password=secret"));
        assertNull(DBSSecretController.getProjectSecretController(sharedProject).getPrivateSecretValue("ds/password"));

        Path storage = Path.of(InternalExchangeUtils.defaultStorageLocation().toURI());
        assertTrue(Files.exists(storage));
        when("Remove password", dialog -> press(dialog, "Yes"));
        Shell removing = openSecurityPage();
        // Remove password, confirmed with Yes, is expected to end in IllegalStateException, and
        // the storage file must be deleted by then.
        assertThrows(IllegalStateException.class, () -> press(removing, "Remove password"), "the host restarts");
        assertFalse(Files.exists(storage));
    }

    @Test
    void disabledProviderIsNotPreselectedAndChoosingItWritesTheOthers() throws Exception {
        // Disabling the product provider before the page opens makes the page start with that
        // provider unselected and Change password disabled.
        ConfigurationScope.INSTANCE.getNode("org.eclipse.equinox.security").put("org.eclipse.equinox.security.preferences.disabledProviders", PROVIDER);
        Shell shell = openSecurityPage();
        assertFalse(button(shell, "Product password").getSelection());
        assertFalse(button(shell, "Change password").getEnabled());
        press(shell, "Product password");
        assertTrue(button(shell, "Change password").getEnabled());
        press(shell, "Apply and Close");
        // Applying with the provider chosen writes the disabled list back without it, which here
        // leaves an empty value.
        assertEquals("", ConfigurationScope.INSTANCE.getNode("org.eclipse.equinox.security").get("org.eclipse.equinox.security.preferences.disabledProviders", null));
    }

    @Test
    void advancedSettingsChangeTheStorageCipher() {
        String[] chosen = new String[1];
        when("Preferences", dialog -> {
            Combo cipher = find(dialog, Combo.class, c -> true);
            // Picks whichever cipher is not selected now, so the value always changes, and records
            // the chosen text.
            select(cipher, cipher.getItem(cipher.getSelectionIndex() == 0 ? 1 : 0));
            chosen[0] = cipher.getText();
            press(dialog, "Apply and Close");
        });
        press(openSecurityPage(), "Secure storage settings");
        // The chosen cipher must be saved in the Equinox security configuration node.
        assertEquals(chosen[0], ConfigurationScope.INSTANCE.getNode("org.eclipse.equinox.security").get("org.eclipse.equinox.security.preferences.cipher", null));
    }
}
