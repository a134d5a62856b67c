/*
 * Lets the user pick one secrets provider from every descriptor the registry holds, shown by label
 * in a read-only combo. Items are added in list order, so a combo index is also the list index.
 * The first provider is preselected, and the selection listener keeps selectedProvider and the OK
 * button in step. A caller opens the dialog and reads getSelectedProvider after it returns OK; the
 * result is null when the registry has no providers.
 */
package com.renritor.ee.runtime.internal.ui.preferences.secrets;

import com.renritor.model.datasource.parameters.registry.DBPParametersProviderDescriptor;
import com.renritor.model.datasource.parameters.registry.DBPParametersProviderRegistry;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

class ProviderSelectDialog extends BaseDialog {
    /**
     * Parallel to the combo items: combo index i maps to allProviders.get(i).
     */
    private List<DBPParametersProviderDescriptor> allProviders;
    /**
     * Stays null until the dialog area is built, and also when no providers exist.
     */
    private DBPParametersProviderDescriptor selectedProvider;

    public ProviderSelectDialog(Shell parentShell) {
        super(parentShell, "Choose provider", null);
    }

    public DBPParametersProviderDescriptor getSelectedProvider() {
        return selectedProvider;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite dialogArea = super.createDialogArea(parent);
        Composite composite = UIUtils.createComposite(dialogArea, 2);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        final Combo combo = UIUtils.createLabelCombo(composite, "Provider", "Choose secrets provider", SWT.DROP_DOWN | SWT.READ_ONLY);
        allProviders = DBPParametersProviderRegistry.getInstance().getAllDescriptors();
        for (DBPParametersProviderDescriptor provider : allProviders) {
            combo.add(provider.getLabel());
        }
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // An index of -1 means no item is selected, which disables OK and clears
                // selectedProvider.
                boolean enabled = combo.getSelectionIndex() >= 0;
                enableButton(IDialogConstants.OK_ID, enabled);
                selectedProvider = enabled ? allProviders.get(combo.getSelectionIndex()) : null;
            }
        });
        if (combo.getItemCount() > 0) {
            // SWT's select does not fire a selection event, so selectedProvider is set directly on
            // the next line.
            combo.select(0);
            selectedProvider = allProviders.get(0);
        }
        return dialogArea;
    }
}
