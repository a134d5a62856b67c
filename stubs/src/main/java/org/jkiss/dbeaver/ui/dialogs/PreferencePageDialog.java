/*
 * Stand-in for the host platform's dialog of one preference page.
 */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;

public class PreferencePageDialog extends PreferenceDialog {

    public PreferencePageDialog(Shell shell, IPreferencePage page) {
        super(shell, new PreferenceManager());
        getPreferenceManager().addToRoot(new PreferenceNode("page", page));
    }
}
