/*
 * Exercises the trust store preference page: importing PEM files into the product store, viewing
 * and deleting entries, switching to the Java store, and saving that choice. Certificates are
 * generated at run time with the JDK's keytool, so each run gets fresh key pairs. The dialogs the
 * page opens are answered by handlers queued with when under the dialog title, and each handler is
 * queued before the press that raises its dialog. The main test is one sequence whose later steps
 * rely on the entries added and removed by earlier ones.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.ee.runtime.UITest;
import com.renritor.model.security.truststore.LocalTrustStoreController;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class PrefPageTrustStoreTest extends UITest {

    /**
     * Makes a self-signed certificate in PEM form with the JDK's keytool.
     */
    private static String certificate(String name) throws Exception {
        Path keyStore = home.resolve("certs-" + name + ".p12");
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        // These arguments are shared by both keytool calls; using the same keystore, password and
        // alias lets the export find the pair that was just generated.
        String[] common = {"-keystore", keyStore.toString(), "-storepass", "secret", "-alias", name};
        run(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name, common[0], common[1], common[2], common[3], common[4], common[5]);
        // With -rfc, keytool prints the certificate as PEM text on standard output, and run
        // returns that text.
        return run(keytool, "-exportcert", "-rfc", common[0], common[1], common[2], common[3], common[4], common[5]);
    }

    private static String run(String... command) throws Exception {
        // Standard error is merged into standard output, and all output is read before waitFor, so
        // a full pipe cannot stall the child; a non-zero exit code fails the test and shows that
        // output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void importViewDeleteAndChooseTheKeystore() throws Exception {
        Path twoCertificates = home.resolve("two.pem");
        // Two certificates are joined in one file to check that a single import adds each of them.
        Files.writeString(twoCertificates, certificate("first") + certificate("second"));
        Path notACertificate = home.resolve("text.pem");
        Files.writeString(notACertificate, "not a certificate");
        // One Import certificate handler is queued per file, in this order: the first Import gets
        // the text file and must add nothing, and the second gets the two certificates.
        for (Path file : new Path[] {notACertificate, twoCertificates}) {
            when("Import certificate", dialog -> {
                find(dialog, Text.class, t -> true).setText(file.toString());
                ((Text) field(dialog, "Alias")).setText("test");
                press(dialog, "OK");
            });
        }
        // A one-element array lets the lambda hand the dialog text back to the test method.
        String[] info = new String[1];
        when("Certificate information", dialog -> {
            info[0] = texts(dialog);
            press(dialog, "OK");
        }).when("Delete certificate", dialog -> press(dialog, "Yes"))
            .when("Restart Enterprise Edition", dialog -> press(dialog, "No"));

        Shell shell = openPage(PluginRegistry.getInstance().createPreferencePage(PrefPageTrustStore.PAGE_ID)).getShell();
        Table table = find(shell, Table.class, t -> true);
        assertTrue(find(shell, Button.class, b -> b.getText().equals("Product trust store")).getSelection());
        assertEquals(7, table.getColumnCount());
        assertEquals(0, table.getItemCount());

        press(shell, "Import");
        assertEquals(0, table.getItemCount());
        press(shell, "Import");
        assertEquals(2, table.getItemCount());
        // Both imports used the alias test, so the second entry became test-1, and it is the entry
        // selected after the import.
        assertEquals("test-1", table.getSelection()[0].getText(2));
        assertEquals("CN=second", table.getSelection()[0].getText(1));
        assertEquals("\u2714", table.getSelection()[0].getText(0));
        // Column 4 shows the key size that was given to keytool.
        assertEquals("2048", table.getSelection()[0].getText(4));

        press(shell, "View");
        assertTrue(info[0].contains("CN=second"), info[0]);
        // After the Yes answer, Delete removes the selected test-1 entry and leaves the one named
        // test.
        press(shell, "Delete");
        assertEquals(1, table.getItemCount());
        assertEquals("test", table.getItem(0).getText(2));
        // a reloaded store still has the date the entry was added, not the time of the load
        Date loading = new Date();
        LocalTrustStoreController controller = LocalTrustStoreController.INSTANCE;
        assertTrue(controller.getCertificates(controller.getTrustStoreInstance("product")).get(0).getLastModifiedDate().before(loading));

        // The Java store lists entries, but Import and Delete stay disabled for it.
        press(shell, "Java trust store");
        assertTrue(table.getItemCount() > 0);
        assertFalse(find(shell, Button.class, b -> b.getText().equals("Import")).getEnabled());
        assertFalse(find(shell, Button.class, b -> b.getText().equals("Delete")).getEnabled());
        // a keystore that cannot be loaded lists nothing, not the certificates of the one before
        Files.writeString(home.resolve("workspace/.metadata/security/truststore.jks"), "not a keystore");
        // Selecting the product store again reads the overwritten file.
        press(shell, "Product trust store");
        assertEquals(0, table.getItemCount());
        press(shell, "Java trust store");
        press(shell, "Load extended cloud certificates");
        press(shell, "Apply and Close");
        // Saving writes the chosen store id and the extended cloud certificates flag to the
        // platform preferences and to platform.prefs; the restart prompt shown along the way was
        // answered No.
        assertEquals("java", DBWorkbench.getPlatform().getPreferenceStore().getString("security.truststore.id"));
        assertTrue(DBWorkbench.getPlatform().getPreferenceStore().getBoolean("security.truststore.load.extended.ca"));
        assertTrue(Files.readString(home.resolve("workspace/.metadata/platform.prefs")).contains("security.truststore.id=java"));
        assertTrue(seen.contains("Restart Enterprise Edition"));
    }

    @Test
    void unknownKeystoreIsRefused() {
        // Asking for a store id that is not known raises DBException rather than returning a
        // result.
        assertThrows(DBException.class, () -> LocalTrustStoreController.INSTANCE.getTrustStoreInstance("nope"));
    }
}
