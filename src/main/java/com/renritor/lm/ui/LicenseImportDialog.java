/*
 * Dialog with a multi-line field for license text, which can be pasted or loaded from a chosen
 * file. On OK the text is handed to the license manager, and the dialog closes only if the import
 * succeeds. On a validation error the message is shown and the dialog stays open, so the user can
 * correct the text.
 */
package com.renritor.lm.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMValidateException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Takes license text, typed or loaded from a file, and asks the license manager to import it.
 * OK is returned only for an accepted license.
 */
public class LicenseImportDialog extends LicenseDialog {

    private Text licenseText;

    public LicenseImportDialog(Shell shell, LMLicenseManager manager, LMProduct product) {
        super(shell, manager, product, "Import license of");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The base Dialog returns its area as a Composite, so the cast is safe.
        Composite composite = (Composite) super.createDialogArea(parent);
        UIUtils.createLabel(composite, "Paste the license text or load it from a file:");
        licenseText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 400;
        gd.heightHint = 150;
        licenseText.setLayoutData(gd);
        // Loading fills the text field only; nothing is imported until OK.
        UIUtils.createDialogButton(composite, "Load from file...", SelectionListener.widgetSelectedAdapter(e -> loadFile()));
        return composite;
    }

    private void loadFile() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        // Null when the file chooser is cancelled, and then nothing changes.
        String fileName = fileDialog.open();
        if (fileName != null) {
            try {
                // The whole file replaces anything already in the field.
                licenseText.setText(Files.readString(Path.of(fileName)));
            } catch (IOException e) {
                // A read failure is reported, and the field keeps its previous text.
                UIUtils.showMessageBox(getShell(), "Import license", "Cannot read " + fileName + ": " + e.getMessage(), SWT.ICON_ERROR);
            }
        }
    }

    @Override
    protected void okPressed() {
        try {
            // The text is sent as it stands, without trimming.
            manager.importLicense(product, licenseText.getText());
        } catch (LMValidateException e) {
            UIUtils.showMessageBox(getShell(), "Import license", e.getMessage(), SWT.ICON_ERROR);
            // Returning without super.okPressed keeps the dialog open after a rejected license.
            return;
        }
        // Reached only after a successful import, so an OK result always means the license was
        // accepted.
        super.okPressed();
    }
}
