/*
 * Shows a single-selection table of Kubernetes resources taken from a K8SServiceInfo, with one row
 * per item giving its name, port and resource type. Each row carries its item as widget data.
 * Selecting a row copies that item into selectedK8sInfo and enables OK, and a default selection
 * (double-click or Enter) confirms at once. After open() returns OK, the caller reads the choice
 * through the three getters, which return null or zero when nothing was chosen.
 */
package com.renritor.ee.runtime.ui.connections.k8s;

import com.renritor.net.k8s.K8SResourceType;
import com.renritor.net.k8s.K8SServiceInfo;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

/**
 * K8S resource browser
 */
class K8SServiceListDialog extends BaseDialog {

    private final K8SServiceInfo serviceInfo;
    /**
     * Holds the item of the currently selected row. It stays null until a row is picked, and the
     * OK button's enabled state follows whether it is set.
     */
    private K8SServiceInfo.K8sInfoItem selectedK8sInfo = null;

    public K8SServiceListDialog(Shell parentShell, K8SServiceInfo serviceInfo) {
        super(parentShell, "Resources", null);
        this.serviceInfo = serviceInfo;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);

        Composite mainGroup = UIUtils.createComposite(composite, 1);
        mainGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        Table svcTable = new Table(mainGroup, SWT.SINGLE | SWT.BORDER);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        // The 300-pixel width hint keeps the table from being sized too narrow when the dialog
        // computes its initial size.
        layoutData.widthHint = 300;
        svcTable.setLayoutData(layoutData);

        svcTable.setHeaderVisible(true);
        UIUtils.createTableColumn(svcTable, SWT.LEFT, "Name");
        UIUtils.createTableColumn(svcTable, SWT.LEFT, "Port");
        UIUtils.createTableColumn(svcTable, SWT.LEFT, "Type");

        for (K8SServiceInfo.K8sInfoItem k8sItem : this.serviceInfo.getK8sInfoItems()) {
            TableItem item = new TableItem(svcTable, SWT.NONE);
            item.setText(0, k8sItem.svcName());
            item.setText(1, String.valueOf(k8sItem.portInfo().port()));
            item.setText(2, k8sItem.resourceType().getTitle());

            // The selection listener casts this data back to K8sInfoItem, so every row must carry
            // one.
            item.setData(k8sItem);
        }

        svcTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button okButton = getButton(IDialogConstants.OK_ID);
                // If the button bar does not exist yet, the selection is not recorded at all, and
                // selectedK8sInfo keeps its previous value.
                if (okButton != null) {
                    if (e.item != null) {
                        selectedK8sInfo = (K8SServiceInfo.K8sInfoItem) e.item.getData();
                    } else {
                        selectedK8sInfo = null;
                    }
                    okButton.setEnabled(selectedK8sInfo != null);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                super.widgetDefaultSelected(e);
                // A default selection closes the dialog as OK with whatever item widgetSelected
                // last stored.
                okPressed();
            }
        });
        // Column packing is deferred to a later UI pass, so that the widths are measured after the
        // dialog area has been built and laid out.
        UIUtils.asyncExec(() -> UIUtils.packColumns(svcTable, false));

        return composite;
    }

    @NotNull
    private Button createResourceTypeItem(Composite typeGroup, K8SResourceType type) {
        return UIUtils.createRadioButton(typeGroup, type.getTitle(), type, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
            }
        });
    }

    @Override
    protected void createButtonsForButtonBar(@NotNull Composite parent, int id) {
        super.createButtonsForButtonBar(parent, id);

        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            // OK starts disabled so the dialog cannot be confirmed before a row is chosen.
            okButton.setEnabled(false);
        }
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    public K8SResourceType getResourceType() {
        return selectedK8sInfo == null ? null : selectedK8sInfo.resourceType();
    }

    public String getSelectedResource() {
        return selectedK8sInfo == null ? null : selectedK8sInfo.svcName();
    }

    public int getSelectedPort() {
        // Zero means no selection. The configurator copies the port only when it is greater than
        // zero.
        return selectedK8sInfo == null ? 0 : selectedK8sInfo.portInfo().port();
    }
}
