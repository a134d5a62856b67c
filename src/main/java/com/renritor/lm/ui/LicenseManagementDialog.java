/*
 * Dialog that lists the product's licenses in a table and offers an import button. The table is
 * filled when the dialog opens and filled again after each successful import. The only button is
 * Close, and any button press closes the dialog with that button's id.
 */
package com.renritor.lm.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;

/**
 * Lists the product's licenses held by the license manager and imports new ones.
 */
public class LicenseManagementDialog extends LicenseDialog {

    private Table licenseTable;

    public LicenseManagementDialog(Shell shell, LMLicenseManager manager, LMProduct product) {
        super(shell, manager, product, "Licenses of");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Full-row selection, with one row per license.
        licenseTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        licenseTable.setHeaderVisible(true);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 450;
        gd.heightHint = 150;
        licenseTable.setLayoutData(gd);
        // Column order must match the order of the texts set in loadLicenses.
        UIUtils.createTableColumn(licenseTable, SWT.LEFT, "License");
        UIUtils.createTableColumn(licenseTable, SWT.LEFT, "Owner");
        UIUtils.createTableColumn(licenseTable, SWT.LEFT, "Ends");
        // The table is reloaded only when the import dialog returns OK, which happens only for an
        // accepted license.
        UIUtils.createDialogButton(composite, "Import license...", SelectionListener.widgetSelectedAdapter(e -> {
            if (new LicenseImportDialog(getShell(), manager, product).open() == IDialogConstants.OK_ID) {
                loadLicenses();
            }
        }));
        // First fill, after the table and its columns exist.
        loadLicenses();
        return composite;
    }

    private void loadLicenses() {
        // Clearing first keeps a reload from adding the rows a second time.
        licenseTable.removeAll();
        for (LMLicense license : manager.getProductLicenses(product)) {
            TableItem item = new TableItem(licenseTable, SWT.NONE);
            item.setText(new String[] {license.getLicenseId(), license.getOwner(),
                license.getLicenseEndTime() == null ? "Never" : String.valueOf(license.getLicenseEndTime())});
        }
        // Columns are resized to fit the new rows.
        UIUtils.packColumns(licenseTable, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Replaces the standard OK and Cancel buttons with a single Close button, which is the
        // default.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Any button closes the dialog and returns its id.
        setReturnCode(buttonId);
        close();
    }
}
