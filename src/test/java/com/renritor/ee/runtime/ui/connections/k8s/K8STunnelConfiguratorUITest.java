/*
 * Tests the Kubernetes tunnel configurator built outside any connection dialog, together with the
 * kubectl preference page. Each test gets a new configurator in its own shell, loaded with a
 * kubeconfig that has the contexts dev and prod, and with the kubectlPath preference pointing at
 * stubs/kubectl. Controls are found by type and position: combo 0 is the context, combo 1 is the
 * namespace, text 1 is the resource and text 2 is the port. The state is read back by calling
 * saveSettings on a fresh configuration, and dialogs are answered by handlers queued with when.
 */
package com.renritor.ee.runtime.ui.connections.k8s;

import com.renritor.ee.runtime.UITest;
import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.net.k8s.K8STunnelImpl;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.registry.configurator.UIPropertyConfiguratorRegistry;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class K8STunnelConfiguratorUITest extends UITest {

    /**
     * Resolved against the working directory when the class loads, so tests must run from the
     * directory that holds stubs/kubectl; the preference page test expects exactly this string.
     */
    private static final String KUBECTL = Path.of("stubs/kubectl").toAbsolutePath().toString();

    private IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> configurator;
    private Shell shell;

    @BeforeEach
    void openConfigurator() throws Exception {
        Path kubeconfig = home.resolve("kube-config");
        Files.writeString(kubeconfig, """
            apiVersion: v1
            contexts:
            - context:
                cluster: c1
              name: dev
            - context:
                cluster: c1
              name: prod
            current-context: dev
            """);
        // The configurator reads this preference to find kubectl, and errorsAreShown later points
        // it at a file that does not exist.
        DBeaverEnterprisePreferences.getPreferences().setValue("kubectlPath", KUBECTL);
        configurator = UIPropertyConfiguratorRegistry.getInstance().getDescriptor(new K8STunnelImpl()).createConfigurator();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        // A null second argument and an empty callback are enough to build the controls here.
        configurator.createControl(shell, null, () -> { });
        // The configuration has no data source container; only config, the kubeconfig path, is set
        // before loading.
        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration((DBPDataSourceContainer) null);
        configuration.setProperty("config", kubeconfig.toString());
        configurator.loadSettings(configuration);
        shell.setSize(700, 500);
        shell.open();
    }

    private void click(String toolTip) {
        click(shell, toolTip);
    }

    private List<Combo> combos() {
        return findAll(shell, Combo.class, c -> true);
    }

    private List<Text> texts() {
        return findAll(shell, Text.class, t -> true);
    }

    /**
     * Writes the configurator's current control state into a new configuration and leaves the one
     * loaded in setup untouched.
     */
    private DBWHandlerConfiguration saved() {
        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration((DBPDataSourceContainer) null);
        configurator.saveSettings(configuration);
        return configuration;
    }

    private static void chooseRow(Shell dialog, String name) {
        Table table = find(dialog, Table.class, t -> true);
        TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals(name)).findFirst().orElseThrow();
        // setSelection alone fires no Selection event, so one is sent with event.item set, for
        // listeners that read the chosen item from the event.
        table.setSelection(item);
        Event event = new Event();
        event.item = item;
        table.notifyListeners(SWT.Selection, event);
        press(dialog, "OK");
    }

    @Test
    void loadsContextsAndNamespacesKeepingTheTypedText() {
        // Before anything is loaded, the context combo shows default.
        assertEquals("default", combos().get(0).getText());
        combos().get(0).setText("mine");
        // Loading contexts fills the list with dev and prod but keeps the text that was typed
        // before.
        click("Load contexts");
        assertEquals(List.of("dev", "prod"), List.of(combos().get(0).getItems()));
        assertEquals("mine", combos().get(0).getText());

        combos().get(0).setText("prod");
        click("Load namespaces");
        // Namespaces are loaded for the context that is typed at that moment, prod.
        assertEquals(List.of("default", "analytics"), List.of(combos().get(1).getItems()));
        DBWHandlerConfiguration configuration = saved();
        assertEquals("prod", configuration.getStringProperty("context"));
        // Without a resource, the resource property is saved as empty and isComplete returns
        // false.
        assertEquals("", configuration.getStringProperty("resource"));
        assertFalse(configurator.isComplete());
    }

    @Test
    void findResourceWritesTypeNameAndPort() {
        // Two Resources handlers serve two Find resource presses, and the first also checks that
        // the dialog lists 5 resources.
        when("Resources", dialog -> {
            assertEquals(5, find(dialog, Table.class, t -> true).getItemCount());
            chooseRow(dialog, "db");
        }).when("Resources", dialog -> chooseRow(dialog, "job-1"));
        click("Find resource");
        // Choosing the service db fills the resource as type/name and fills the port, which makes
        // the configurator complete.
        assertEquals("service/db", texts().get(1).getText());
        assertEquals("5432", texts().get(2).getText());
        assertTrue(configurator.isComplete());

        click("Find resource");
        assertEquals("pod/job-1", texts().get(1).getText());
        // Choosing the pod job-1 next replaces the resource, but the port stays 5432.
        assertEquals("5432", texts().get(2).getText());
    }

    @Test
    void testPortForwardingShowsTheVersionAndClosesTheTunnel() {
        texts().get(1).setText("service/db");
        texts().get(2).setText("5432");
        String[] shown = new String[1];
        when("Success", dialog -> {
            shown[0] = texts(dialog);
            press(dialog, "OK");
        });
        // The button label includes the surrounding spaces.
        press(shell, " Test port forwarding ");
        assertTrue(shown[0].contains("serverVersion"), shown[0]);
        // Afterwards, no child process of this JVM may have port-forward in its command line, so
        // the tunnel process must have ended.
        assertTrue(ProcessHandle.current().descendants().noneMatch(p -> p.info().commandLine().orElse("").contains("port-forward")));
    }

    @Test
    void errorsAreShown() {
        // Nothing is filled in yet, so the missing resource is reported first.
        when("Missing resource name", dialog -> press(dialog, "OK"));
        press(shell, " Test port forwarding ");

        // Slots are indexed by step, not by the order they are filled; seen below gives the order
        // of the dialogs.
        String[] shown = new String[3];
        texts().get(1).setText("service/db");
        texts().get(2).setText("9999");
        when("Connection error", dialog -> {
            shown[2] = texts(dialog);
            press(dialog, "OK");
        });
        press(shell, " Test port forwarding ");
        assertTrue(shown[2].contains("does not expose port 9999"), shown[2]);

        // An unknown context makes the namespace load fail with kubectl's own message.
        combos().get(0).setText("nope");
        when("Error loading namespaces", dialog -> {
            shown[0] = texts(dialog);
            press(dialog, "OK");
        });
        click("Load namespaces");
        assertTrue(shown[0].contains("context \"nope\" does not exist"), shown[0]);

        // A path to a missing file means kubectl cannot be started when contexts are loaded.
        DBeaverEnterprisePreferences.getPreferences().setValue("kubectlPath", KUBECTL + "-missing");
        when("Error loading contexts", dialog -> {
            shown[1] = texts(dialog);
            press(dialog, "OK");
        });
        click("Load contexts");
        assertTrue(shown[1].contains("Cannot run kubectl"), shown[1]);
        // seen must list the titles of the four error dialogs, in the order they appeared.
        assertEquals(List.of("Missing resource name", "Connection error", "Error loading namespaces", "Error loading contexts"), seen);
    }

    @Test
    void kubectlPageLoadsResetsAndSavesThePath() {
        PreferenceDialog dialog = openPage(PluginRegistry.getInstance().createPreferencePage(PrefPageKubernetes.PAGE_ID));
        // The editable text is the path field; any read-only texts on the page are skipped.
        Text path = find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
        assertEquals(KUBECTL, path.getText());
        press(dialog.getShell(), "Restore Defaults");
        // Restore Defaults empties the path, and Apply then saves the newly typed path to the
        // kubectlPath preference.
        assertEquals("", path.getText());
        path.setText("/opt/kubectl");
        press(dialog.getShell(), "Apply and Close");
        assertEquals("/opt/kubectl", DBeaverEnterprisePreferences.getPreferences().getString("kubectlPath"));
    }
}
