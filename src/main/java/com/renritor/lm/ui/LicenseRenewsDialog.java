/*
 * Question dialog that offers to renew a license and can remember not to be shown again for a
 * given dialog id. The suppression is stored as a boolean in the platform's preference store under
 * a key built from that id, and isSuppressedFor reads the same key.
 */
package com.renritor.lm.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.PrefUtils;
import org.jkiss.lm.LMLicense;

/**
 * Reminds the user to renew the license. OK asks for the renewal; the "Do not show again" choice
 * suppresses the reminder for its dialog id from then on.
 */
public class LicenseRenewsDialog extends MessageDialogWithToggle {

    /**
     * Prefix of the suppression key; for an id X the key is "lm.renew.suppressed.X".
     */
    private static final String PREF_SUPPRESSED = "lm.renew.suppressed.";

    /**
     * Used to build the suppression key when the toggle is checked.
     */
    private final String dialogId;

    public LicenseRenewsDialog(Shell shell, String title, String message, String dialogId, LMLicense license) {
        // The license id is appended to the caller's message.
        super(shell, title, null, message + "\n\nLicense: " + license.getLicenseId(), QUESTION,
            new String[] {"Renew license", IDialogConstants.CANCEL_LABEL}, 0, "Do not show again", false);
        this.dialogId = dialogId;
    }

    public static boolean isSuppressedFor(String dialogId) {
        return DBWorkbench.getPlatform().getPreferenceStore().getBoolean(PREF_SUPPRESSED + dialogId);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Every button except Cancel counts as OK, that is, a request to renew.
        setReturnCode(buttonId == IDialogConstants.CANCEL_ID ? CANCEL : OK);
        // The suppression is recorded whichever button was pressed.
        if (getToggleState()) {
            DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
            store.setValue(PREF_SUPPRESSED + dialogId, true);
            // Saved at once so the choice persists after a restart.
            PrefUtils.savePreferenceStore(store);
        }
        close();
    }
}
