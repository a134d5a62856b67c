/*
 * Drives the JSON result-set preference page through its dialog and checks how three limits
 * (object members, array elements and nesting depth) are loaded from, and saved to, the global
 * preference store or a connection's own store. Each limit appears as a checkbox labelled
 * Collapse, paired with a spinner, and both lists are found in the same order, so index 0, 1 and 2
 * map to OBJECTS, ARRAYS and NESTING. A checked box means the limit is on with the spinner's
 * value, and a box that is unchecked on save reads back as 0. The global keys are reset before
 * each test so that values set in one test do not leak into the next.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.ee.runtime.UITest;
import com.renritor.ee.runtime.ui.DBeaverEnterpriseUIPreferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PrefPageResultSetPresentationJSONTest extends UITest {

    private static final String OBJECTS = DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_OBJECT_MEMBERS;
    private static final String ARRAYS = DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ARRAY_ELEMENTS;
    private static final String NESTING = DBeaverEnterpriseUIPreferences.RESULT_SET_PRESENTATION_JSON_MAX_ELEMENT_NESTING;

    /**
     * This store is shared by the whole platform, which is why clearGlobal resets the three keys
     * before each test.
     */
    private final DBPPreferenceStore global = DBWorkbench.getPlatform().getPreferenceStore();

    @BeforeEach
    void clearGlobal() {
        global.setToDefault(OBJECTS);
        global.setToDefault(ARRAYS);
        global.setToDefault(NESTING);
    }

    private static PrefPageResultSetPresentationJSON page() {
        return (PrefPageResultSetPresentationJSON) PluginRegistry.getInstance().createPreferencePage(PrefPageResultSetPresentationJSON.PAGE_ID);
    }

    private static List<Button> checkboxes(Shell shell) {
        // Keeps only buttons whose label starts with Collapse, which leaves out the
        // connection-specific toggle and the dialog buttons; their order on the page is the index
        // the assertions use.
        return findAll(shell, Button.class, b -> b.getText().startsWith("Collapse"));
    }

    private static List<Spinner> spinners(Shell shell) {
        return findAll(shell, Spinner.class, s -> true);
    }

    @Test
    void globalLimitsLoadAndSave() throws Exception {
        // 150 turns the objects limit on, while -1 for arrays loads as an unchecked box whose
        // spinner shows 200, as the next assertions show.
        global.setValue(OBJECTS, 150);
        global.setValue(ARRAYS, -1);
        PreferenceDialog dialog = openPage(page());
        Shell shell = dialog.getShell();
        List<Button> checks = checkboxes(shell);
        List<Spinner> spins = spinners(shell);
        assertEquals(List.of(true, false, false), checks.stream().map(Button::getSelection).toList());
        // Nesting was reset, so its box is unchecked and its spinner shows 4; each spinner is
        // enabled only while its box is checked.
        assertEquals(List.of(150, 200, 4), spins.stream().map(Spinner::getSelection).toList());
        assertEquals(List.of(true, false, false), spins.stream().map(Spinner::getEnabled).toList());

        // Checking the arrays box enables its spinner, which is set to 300, and then the objects
        // box is unchecked; after Apply, objects reads back 0 and arrays reads back 300.
        press(shell, checks.get(1).getText());
        assertTrue(spins.get(1).getEnabled());
        spins.get(1).setSelection(300);
        press(shell, checks.get(0).getText());
        press(shell, "Apply and Close");

        assertEquals(0, global.getInt(OBJECTS));
        assertEquals(300, global.getInt(ARRAYS));
        assertEquals(0, global.getInt(NESTING));
        // The values must also reach platform.prefs on disk, not only the in-memory store.
        String saved = Files.readString(home.resolve("workspace/.metadata/platform.prefs"));
        assertTrue(saved.contains(ARRAYS + "=300") && saved.contains(OBJECTS + "=0"), saved);
    }

    @Test
    void defaultsResetAllThreeLimits() {
        global.setValue(OBJECTS, 10);
        global.setValue(ARRAYS, 20);
        global.setValue(NESTING, 3);
        Shell shell = openPage(page()).getShell();
        press(shell, "Restore Defaults");
        assertEquals(List.of(false, false, false), checkboxes(shell).stream().map(Button::getSelection).toList());
        assertEquals(List.of(200, 200, 4), spinners(shell).stream().map(Spinner::getSelection).toList());
        // Even before any Apply, Restore Defaults has already removed all three keys from the
        // global store.
        assertFalse(global.contains(OBJECTS) || global.contains(ARRAYS) || global.contains(NESTING));
    }

    @Test
    void connectionOwnLimitsLeaveTheGlobalOnesAlone() throws Exception {
        global.setValue(OBJECTS, 150);
        DBPDataSourceRegistry registry = project("json-test").getDataSourceRegistry();
        DataSourceDescriptor connection = new DataSourceDescriptor(registry, "c1", "Connection 1");
        registry.addDataSource(connection);
        // A value in the connection's own store makes the page open with Connection-specific
        // settings checked.
        connection.getPreferenceStore().setValue(NESTING, 6);

        PrefPageResultSetPresentationJSON page = page();
        page.setElement(connection);
        Shell shell = openPage(page).getShell();
        assertTrue(find(shell, Button.class, b -> b.getText().equals("Connection-specific settings")).getSelection());
        // The values shown mix both stores: 150 comes from the global objects key, 200 is the
        // arrays default and 6 comes from the connection's nesting key.
        assertEquals(List.of(150, 200, 6), spinners(shell).stream().map(Spinner::getSelection).toList());
        // Objects (150) is turned off, nesting (6) is turned off and arrays is turned on at 200;
        // the checkbox list is looked up again before each press.
        press(shell, checkboxes(shell).get(0).getText());
        press(shell, checkboxes(shell).get(2).getText());
        press(shell, checkboxes(shell).get(1).getText());
        press(shell, "Apply and Close");

        // the limit unchecked here stays off although the global one is on
        assertEquals(0, connection.getPreferenceStore().getInt(OBJECTS));
        assertEquals(200, connection.getPreferenceStore().getInt(ARRAYS));
        assertEquals(0, connection.getPreferenceStore().getInt(NESTING));
        // The global store is untouched: arrays stays unset there and objects keeps 150.
        assertFalse(global.contains(ARRAYS));
        assertEquals(150, global.getInt(OBJECTS));
        // Reloading the registry configuration shows that the connection value was persisted, not
        // only held in memory.
        registry.refreshConfig();
        assertEquals(200, registry.getDataSource("c1").getPreferenceStore().getInt(ARRAYS));
    }

    @Test
    void connectionWithoutOwnLimitsUsesTheGlobalOnes() throws Exception {
        DBPDataSourceRegistry registry = project("json-test2").getDataSourceRegistry();
        DataSourceDescriptor connection = new DataSourceDescriptor(registry, "c2", "Connection 2");
        PrefPageResultSetPresentationJSON page = page();
        page.setElement(connection);
        Shell shell = openPage(page).getShell();
        // A connection that was never added to a registry and has an empty store opens in global
        // mode, with the limit checkboxes disabled.
        assertFalse(find(shell, Button.class, b -> b.getText().equals("Connection-specific settings")).getSelection());
        assertFalse(checkboxes(shell).get(0).getEnabled());
    }

    @Test
    void cloudsPageOpensWithItsLabelAndOkSucceeds() {
        PreferenceDialog dialog = openPage(PluginRegistry.getInstance().createPreferencePage(DBeaverEnterpriseUIPreferences.PAGE_ID));
        find(dialog.getShell(), Label.class, l -> l.getText().equals("Command line tools configurations"));
        press(dialog.getShell(), "Apply and Close");
        // Apply and Close must dispose the dialog, and getShell may already return null by then.
        assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
    }
}
