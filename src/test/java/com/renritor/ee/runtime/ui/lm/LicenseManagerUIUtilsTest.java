/*
 * Tests the license check's dialog flow. Each test scripts the dialogs it expects with when(title,
 * action), calls LicenseManagerUIUtils.checkLicense, and compares the returned license and the
 * titles gathered in seen with the expected run. HeldLicenses hands fixed licenses to the check,
 * so the reminder logic can be driven by end and support-end dates built with inDays. The
 * no-argument checkLicense and DBeaverEnterpriseLM.licenseManager go through the product's own
 * manager instead. One test sets the license path system property and clears it in a finally
 * block, so later tests run without it.
 */
package com.renritor.ee.runtime.ui.lm;

import com.renritor.ee.runtime.UITest;
import com.renritor.ee.runtime.lm.DBeaverEnterpriseLM;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LicenseManagerUIUtilsTest extends UITest {

    /**
     * A license manager that holds the given licenses, defined here alone.
     */
    private static class HeldLicenses extends LMLicenseManager {
        /**
         * Licenses handed out in call order; once the last is reached, it is repeated for every
         * later lookup.
         */
        private final LMLicense[] answers;
        private int calls;

        HeldLicenses(LMLicense... answers) {
            this.answers = answers;
        }

        @Override
        public LMLicense getValidProductLicense(IProgressMonitor monitor, String clientId, LMProduct product, boolean checkServer) {
            // calls++ picks the next answer and Math.min clamps it to the last index, so
            // HeldLicenses(null, perpetual) answers null on the first lookup and perpetual on
            // every later one; an empty array gives index -1 and throws
            // ArrayIndexOutOfBoundsException.
            return answers[Math.min(calls++, answers.length - 1)];
        }
    }

    private static Date inDays(int days) {
        // Adds one extra hour in the direction of the offset, so inDays(7) lies seven days and one
        // hour ahead and inDays(-7) seven days and one hour back; a value read a moment later
        // still sits beyond the whole number of days, and inDays(0) lands one hour in the past.
        return Date.from(Instant.now().plus(Duration.ofDays(days)).plus(Duration.ofHours(days > 0 ? 1 : -1)));
    }

    private static LMLicense license(String productId, Date end, Date supportEnd, boolean subscription) {
        return new LMLicense("L-1", "Tester", end, supportEnd, subscription);
    }

    private LMLicense check(LMLicenseManager manager, String productId) {
        // Passes null as the shell and wraps the id in a new LMProduct named Test product, which
        // is why the management dialog is titled Licenses of Test product.
        return LicenseManagerUIUtils.checkLicense(new NullProgressMonitor(), null, manager, new LMProduct(productId, "Test product", "1.0"));
    }

    @Test
    void withoutLicenseImportIsRefusedAndCancelEndsTheCheck() {
        // OK on the Import license dialog that follows the submitted text brings the import dialog
        // back; Cancel there returns to License required, and Cancel on that ends the check.
        when("License required", shell -> press(shell, "Import license"))
            .when("Import license of Enterprise Edition", shell -> {
                type(shell, 0, "some license text");
                press(shell, "OK");
            })
            .when("Import license", shell -> press(shell, "OK"))
            .when("Import license of Enterprise Edition", shell -> press(shell, "Cancel"))
            .when("License required", shell -> press(shell, "Cancel"));

        assertNull(LicenseManagerUIUtils.checkLicense(new NullProgressMonitor(), null));
        assertEquals(List.of("License required", "Import license of Enterprise Edition", "Import license",
            "Import license of Enterprise Edition", "License required"), seen);
    }

    @Test
    void customLicensePathFailsAtOnce() {
        // With the custom path set, the check shows one License information dialog and returns
        // null, never reaching License required.
        System.setProperty(LMLicenseManager.PROP_LICENSE_PATH, home.resolve("license.txt").toString());
        try {
            when("License information", shell -> press(shell, "OK"));
            assertNull(check(DBeaverEnterpriseLM.licenseManager, "p-custom"));
            assertEquals(List.of("License information"), seen);
        } finally {
            // Cleared in finally so a failed assertion does not leave the property set for other
            // tests.
            System.clearProperty(LMLicenseManager.PROP_LICENSE_PATH);
        }
    }

    @Test
    void renewalReminderBeforeTheEndOfAFixedTermLicense() {
        // Seven days left, support still running and no subscription brings up the reminder, and
        // Cancel still returns the same license object.
        LMLicense fixedTerm = license("p-fixed", inDays(7), inDays(100), false);
        when("Extend your license", shell -> press(shell, "Cancel"));
        assertSame(fixedTerm, check(new HeldLicenses(fixedTerm), "p-fixed"));
        assertEquals(List.of("Extend your license"), seen);

        // seen is reset so the next two checks can be shown to open nothing: eight days left, or a
        // subscription with seven days left, gives no reminder.
        seen.clear();
        assertNotNull(check(new HeldLicenses(license("p-fixed", inDays(8), inDays(100), false)), "p-fixed"));
        assertNotNull(check(new HeldLicenses(license("p-sub", inDays(7), inDays(100), true)), "p-sub"));
        assertEquals(List.of(), seen);
    }

    @Test
    void suppressedReminderIsNotShownAgain() {
        LMLicense fixedTerm = license("p-suppressed", inDays(14), inDays(100), false);
        when("Extend your license", shell -> {
            // Ticking Do not show again before Cancel keeps the second check for the same product
            // from reopening the reminder, so seen holds one title.
            press(shell, "Do not show again");
            press(shell, "Cancel");
        });
        check(new HeldLicenses(fixedTerm), "p-suppressed");
        check(new HeldLicenses(fixedTerm), "p-suppressed");
        assertEquals(List.of("Extend your license"), seen);
    }

    @Test
    void reminderAfterSupportEndedAndRenewalOpensLicenseManagement() {
        when("Extend your license", shell -> press(shell, "Renew license"))
            .when("Licenses of Test product", shell -> press(shell, "Close"));
        // A license with no end date whose support ended seven days ago still gets the reminder,
        // and Renew license leads on to the management dialog.
        check(new HeldLicenses(license("p-support", null, inDays(-7), false)), "p-support");
        assertEquals(List.of("Extend your license", "Licenses of Test product"), seen);
    }

    /**
     * The info dialog reads the product's own licence manager, which holds no licence here, so what
     * opens after the dialog round is its error.
     */
    @Test
    void afterADialogRoundTheInfoDialogReportsTheProductsMissingLicense() {
        LMLicense perpetual = license("p-info", null, inDays(100), false);
        // A perpetual license with support running opens no dialog at all.
        check(new HeldLicenses(perpetual), "p-info");
        assertEquals(List.of(), seen);

        // One-element array so the lambda can hand back the text it reads from the dialog.
        String[] info = new String[1];
        when("License required", shell -> press(shell, "Manage licenses"))
            .when("Licenses of Test product", shell -> press(shell, "Close"))
            .when("License information", shell -> {
                info[0] = texts(shell);
                press(shell, "OK");
            });
        // The first lookup returns null, so License required opens; after the management dialog
        // closes, the check asks again and must return the perpetual license from the second
        // lookup.
        assertSame(perpetual, check(new HeldLicenses(null, perpetual), "p-info"));
        assertEquals(List.of("License required", "Licenses of Test product", "License information"), seen);
        assertTrue(info[0].contains("Cannot show the license information"), info[0]);
    }
}
