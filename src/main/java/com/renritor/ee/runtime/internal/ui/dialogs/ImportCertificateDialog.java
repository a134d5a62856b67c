/*
 * Dialog that collects a certificate file path and an alias, both required, and keeps them after
 * the dialog closes. The OK button stays disabled until both fields hold non-blank text. The
 * values are copied from the widgets on OK, so the getters return them only after a confirmed
 * dialog and null otherwise.
 */
package com.renritor.ee.runtime.internal.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

/**
 * Chooses a certificate file and the alias to import it under.
 */
public class ImportCertificateDialog extends BaseDialog {

    /**
     * File chooser whose text field holds the path.
     */
    private TextWithOpenFile certificateFile;
    private Text aliasText;
    /**
     * Copied from the widgets in okPressed and still null if the dialog was cancelled.
     */
    private String certificate;
    private String alias;

    public ImportCertificateDialog(Shell parentShell) {
        super(parentShell, "Import certificate", null);
    }

    /**
     * The path of the chosen certificate file.
     */
    public String getCertificate() {
        return certificate;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = UIUtils.createComposite(super.createDialogArea(parent), 2);
        UIUtils.createControlLabel(composite, "Certificate file");
        // Filters offer common certificate file extensions first, then all files.
        certificateFile = new TextWithOpenFile(composite, "Certificate file", new String[] {"*.pem;*.crt;*.cer;*.der", "*"}, true, false);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 350;
        certificateFile.setLayoutData(gd);
        aliasText = UIUtils.createLabelText(composite, "Alias", "", SWT.BORDER);
        // Both fields re-check the OK rule on every keystroke.
        certificateFile.getTextControl().addModifyListener(e -> updateButtons());
        aliasText.addModifyListener(e -> updateButtons());
        updateButtons();
        return composite;
    }

    private void updateButtons() {
        // Trimmed, so a path or alias made only of spaces does not count as filled in.
        enableButton(IDialogConstants.OK_ID, CommonUtils.isNotEmpty(certificateFile.getText().trim()) && CommonUtils.isNotEmpty(aliasText.getText().trim()));
    }

    @Override
    protected void okPressed() {
        // The values are read before super.okPressed closes the dialog, because after that the
        // widgets are disposed and can no longer be read.
        certificate = certificateFile.getText().trim();
        alias = aliasText.getText().trim();
        super.okPressed();
    }
}
