/*
 * Tests the project security preference page and the security service's password prompts by
 * driving real dialogs through the base class's script. Each when call queues an action for the
 * next dialog with that title, and the test then makes the call that opens those dialogs. The
 * dialogs must appear in the queued order. The base class fails a test if a queued dialog never
 * opened. Assertions afterwards check the project's password flag, its key and its encryption
 * state.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.ee.runtime.UITest;
import com.renritor.model.DBPProjectAdvanced;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.junit.jupiter.api.Test;

import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

class PrefPageProjectSecurityTest extends UITest {

    /**
     * Binds a new page to the project's workspace project before the page is placed in a
     * non-blocking dialog.
     */
    private static PreferenceDialog openPage(RCPProject project) {
        PrefPageProjectSecurity page = new PrefPageProjectSecurity();
        page.setElement(project.getEclipseProject());
        return openPage(page);
    }

    private static boolean enabled(Shell shell, String label) {
        return find(shell, Button.class, b -> b.getText().equals(label)).getEnabled();
    }

    private static Consumer<Shell> typeNewPassword(String password, String confirmation) {
        return dialog -> {
            ((Text) field(dialog, "New password")).setText(password);
            ((Text) field(dialog, "Confirm password")).setText(confirmation);
            press(dialog, "OK");
        };
    }

    private static Consumer<Shell> typePassword(String password) {
        return dialog -> {
            ((Text) field(dialog, "Password")).setText(password);
            press(dialog, "OK");
        };
    }

    private static boolean isKey(RCPProject project, String password) {
        // Derives a key from the password with the default value encryptor and asks the project
        // whether that key is valid.
        return ((DBPProjectAdvanced) project).isValidSecretKey(DefaultValueEncryptor.makeSecretKeyFromPassword(password));
    }

    @Test
    void setChangeAndClearTheProjectPassword() throws Exception {
        RCPProject project = project("secured");
        // Two dialogs share this title. The first gets the new password typed twice, and the
        // second is answered Yes.
        when("Set project password", typeNewPassword("pw1", "pw1"))
            .when("Set project password", dialog -> press(dialog, "Yes"));
        Shell shell = openPage(project).getShell();
        assertTrue(enabled(shell, "Set password"));
        assertFalse(enabled(shell, "Clear password"));
        press(shell, "Set password");
        press(shell, "Apply");
        // Press flips a check button's selection before notifying, so this turns encryption on.
        press(shell, "Configuration encryption");
        press(shell, "Apply and Close");
        assertTrue(((DBPProjectAdvanced) project).isProjectPasswordUsed());
        assertTrue(isKey(project, "pw1"));
        assertFalse(isKey(project, "other"));
        assertTrue(project.isEncryptedProject());

        // Three prompts, in order: the first clear is declined with No, the second is accepted,
        // and then the removal is confirmed.
        when("Clear project password", dialog -> press(dialog, "No"))
            .when("Clear project password", dialog -> press(dialog, "Yes"))
            .when("Remove project password", dialog -> press(dialog, "Yes"));
        shell = openPage(project).getShell();
        assertFalse(enabled(shell, "Set password"));
        press(shell, "Clear password");
        assertTrue(enabled(shell, "Apply and Close"), "declining the clear changes nothing");
        press(shell, "Clear password");
        press(shell, "Apply and Close");
        assertFalse(((DBPProjectAdvanced) project).isProjectPasswordUsed());
        assertFalse(isKey(project, "pw1"));
    }

    @Test
    void projectWhoseConnectionsAreNotLoadedShowsTheError() throws Exception {
        // Deleting the workspace project right after creating it gives a project whose connections
        // cannot load. The page must show that error instead of offering a password.
        RCPProject project = DBPPlatformDesktop.getInstance().getWorkspace().createProject("gone");
        project.getEclipseProject().delete(true, null);
        PreferenceDialog dialog = openPage(project);
        assertFalse(enabled(dialog.getShell(), "Set password"));
        assertTrue(texts(dialog.getShell()).contains("connections are not loaded"), texts(dialog.getShell()));
    }

    @Test
    void passwordServiceValidatesAndAsks() throws Exception {
        UIServiceSecurity service = DBWorkbench.getService(UIServiceSecurity.class);
        RCPProject project = project("validated");
        // Without a project password, the call with a false last argument passes and opens no
        // dialog. With true, a dialog opens, and No makes the call fail.
        assertTrue(service.validatePassword(project, "Project password", "Enter it", false));
        when("Project password", dialog -> press(dialog, "No"));
        assertFalse(service.validatePassword(project, "Project password", "Enter it", true));

        ((DBPProjectAdvanced) project).setProjectPassword("first");
        ((DBPProjectAdvanced) project).setProjectPassword("right");
        project.setProjectProperty("useProjectPassword", true);
        assertFalse(isKey(project, "first"));
        String[] error = new String[1];
        // Four prompts serve three calls. The first call gets the right password. The second gets
        // a wrong one, then a prompt whose texts are captured before OK. The third is cancelled.
        when("Project password", typePassword("right"))
            .when("Project password", typePassword("wrong"))
            .when("Project password", dialog -> {
                error[0] = texts(dialog);
                press(dialog, "OK");
            })
            .when("Project password", dialog -> press(dialog, "Cancel"));
        assertTrue(service.validatePassword(project, "Project password", "Enter it", false));
        assertFalse(service.validatePassword(project, "Project password", "Enter it", false));
        assertTrue(error[0].contains("Incorrect password"), error[0]);
        assertFalse(service.validatePassword(project, "Project password", "Enter it", false));

        when("Ask", typePassword("typed")).when("Ask", dialog -> press(dialog, "Cancel"));
        // The overload without a project returns the typed text. Cancel on the overload with a
        // project returns null.
        assertEquals("typed", service.askForPassword("Ask", "message", null, false));
        assertNull(service.askForPassword(project, "Ask", "message", null, false));

        // A one-element array lets the dialog action store a value that is asserted after the call
        // returns.
        boolean[] okEnabled = new boolean[1];
        when("New", dialog -> {
            ((Text) field(dialog, "New password")).setText("a");
            ((Text) field(dialog, "Confirm password")).setText("b");
            okEnabled[0] = find(dialog, Button.class, b -> b.getText().equals("OK")).getEnabled();
            press(dialog, "Cancel");
        }).when("New", typeNewPassword("same", "same"));
        assertNull(service.askForNewPassword("New", null));
        assertFalse(okEnabled[0]);
        assertEquals("same", service.askForNewPassword("New", null));
    }
}
