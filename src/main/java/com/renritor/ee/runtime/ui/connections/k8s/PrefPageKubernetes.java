/*
 * Edits the kubectl executable path stored under the kubectlPath key of the enterprise preference
 * store. The field is filled from the store when the page content is built. Restore Defaults only
 * clears the field, and OK writes the field's text back and saves the store. The tunnel
 * configurator opens this page through PAGE_ID.
 */
package com.renritor.ee.runtime.ui.connections.k8s;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ee.runtime.internal.ui.UiMessages;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpen;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.dbeaver.utils.PrefUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;

/**
 * DBeaver kubectl settings
 */
public class PrefPageKubernetes extends AbstractPrefPage implements IWorkbenchPreferencePage {

    public static final String PAGE_ID = "com.renritor.ee.runtime.ui.preferencePages.page.k8s"; //$NON-NLS-1$

    private TextWithOpen kubectlCliExecutablePath;

    public PrefPageKubernetes() {
        setTitle("k8s preferences");
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @NotNull
    @Override
    protected Control createPreferenceContent(@NotNull Composite parent) {
        Group cliGroup = UIUtils.createControlGroup(parent, "kubectl settings", 2, GridData.FILL_HORIZONTAL, 0);

        UIUtils.createControlLabel(cliGroup, "Path to kubectl");
        // The file dialog filter offers the platform's executable name first, kubectl.exe on
        // Windows and kubectl elsewhere, followed by a catch-all pattern.
        String execName = "kubectl";
        if (RuntimeUtils.isWindows()) {
            execName += ".exe";
        }
        kubectlCliExecutablePath = new TextWithOpenFile(
            cliGroup,
            "Path to kubectl",
            new String[]{execName, "*"},
            true,
            false);
        kubectlCliExecutablePath.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
        // Shows the currently stored path, which may be empty when none has been set.
        kubectlCliExecutablePath.setText(DBeaverEnterprisePreferences.getPreferences().getString("kubectlPath"));

        UIUtils.createInfoLabel(cliGroup, UiMessages.pref_page_kubectl_path_tip, GridData.FILL_HORIZONTAL, 2);

        return cliGroup;
    }

    @Override
    protected void performDefaults() {
        // Clearing changes only the field; the stored value stays as it is until performOk writes
        // it.
        kubectlCliExecutablePath.setText("");
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        DBPPreferenceStore store = DBeaverEnterprisePreferences.getPreferences();
        // An empty field is stored as an empty string, and savePreferenceStore then saves the
        // store, so the path is written on every OK.
        store.setValue("kubectlPath", kubectlCliExecutablePath.getText());
        PrefUtils.savePreferenceStore(store);
        return true;
    }
}
