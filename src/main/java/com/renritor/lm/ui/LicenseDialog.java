/*
 * Base of the license dialogs: it holds the license manager and product that subclasses work with,
 * and titles the window with a prefix followed by the product name.
 */
package com.renritor.lm.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;

/**
 * Base of the dialogs that work with the license manager for one product.
 */
abstract class LicenseDialog extends Dialog {

    /**
     * Shared with subclasses, which call the manager for this product.
     */
    protected final LMLicenseManager manager;
    protected final LMProduct product;
    private final String title;

    LicenseDialog(Shell shell, LMLicenseManager manager, LMProduct product, String title) {
        super(shell);
        this.manager = manager;
        this.product = product;
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // For example, the prefix "Licenses of" and the product name "Pro" give the title
        // "Licenses of Pro".
        shell.setText(title + " " + product.getName());
    }
}
