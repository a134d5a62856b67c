/*
 * Stand-in for the host platform's SWT helpers: each builds the real widget its callers expect.
 */
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetSite;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithProgress;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.registry.PluginRegistry;

import java.lang.reflect.InvocationTargetException;

public class UIUtils {

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    public static void syncExec(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }

    /**
     * Without a workbench, this stub takes the display's active shell, or else the last visible,
     * undisposed shell in the display's list. The platform's version asks the workbench for its
     * active window's shell instead.
     */
    @Nullable
    public static Shell getActiveWorkbenchShell() {
        Display display = Display.getDefault();
        Shell shell = display.getActiveShell();
        if (shell == null) {
            for (Shell candidate : display.getShells()) {
                if (!candidate.isDisposed() && candidate.isVisible()) {
                    shell = candidate;
                }
            }
        }
        return shell;
    }

    public static boolean confirmAction(Shell shell, String title, String question) {
        return MessageDialog.openQuestion(shell, title, question);
    }

    public static boolean confirmAction(Shell shell, String title, String question, DBPImage icon) {
        int kind = icon == DBIcon.STATUS_WARNING ? MessageDialog.WARNING : MessageDialog.QUESTION;
        return new MessageDialog(shell, title, null, question, kind, 0, "Yes", "No").open() == 0;
    }

    public static void showMessageBox(Shell shell, String title, String message, int swtIcon) {
        int kind;
        switch (swtIcon) {
            case SWT.ICON_ERROR: kind = MessageDialog.ERROR; break;
            case SWT.ICON_WARNING: kind = MessageDialog.WARNING; break;
            case SWT.ICON_QUESTION: kind = MessageDialog.QUESTION; break;
            default: kind = MessageDialog.INFORMATION;
        }
        MessageDialog.open(kind, shell, title, message, SWT.NONE);
    }

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(columns, false));
        if (parent.getLayout() instanceof GridLayout) {
            composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        return composite;
    }

    public static Composite createPlaceholder(Composite parent, int columns, int spacing) {
        Composite placeholder = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = spacing;
        layout.verticalSpacing = spacing;
        placeholder.setLayout(layout);
        if (parent.getLayout() instanceof GridLayout) {
            placeholder.setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        return placeholder;
    }

    public static Group createControlGroup(Composite parent, String label, int columns, int gdStyle, int widthHint) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(label);
        GridData gd = new GridData(gdStyle);
        if (widthHint > 0) {
            gd.widthHint = widthHint;
        }
        group.setLayoutData(gd);
        group.setLayout(new GridLayout(columns, false));
        return group;
    }

    public static Label createControlLabel(Composite parent, String label) {
        Label controlLabel = new Label(parent, SWT.NONE);
        controlLabel.setText(label);
        controlLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        return controlLabel;
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Label createEmptyLabel(Composite parent, int hSpan, int vSpan) {
        Label label = new Label(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = hSpan;
        gd.verticalSpan = vSpan;
        label.setLayoutData(gd);
        return label;
    }

    public static Label createHorizontalLine(Composite parent) {
        Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        line.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return line;
    }

    public static Label createInfoLabel(Composite parent, String text) {
        return createInfoLabel(parent, text, GridData.FILL_HORIZONTAL, 1);
    }

    public static Label createInfoLabel(Composite parent, String text, int gdStyle, int hSpan) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        GridData gd = new GridData(gdStyle);
        gd.horizontalSpan = hSpan;
        label.setLayoutData(gd);
        return label;
    }

    public static Link createInfoLink(Composite parent, String text, Runnable onClick, int style, int hSpan, int widthHint) {
        Link link = new Link(parent, style);
        link.setText(text);
        link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> onClick.run()));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = hSpan;
        gd.widthHint = widthHint;
        link.setLayoutData(gd);
        return link;
    }

    public static Label createWarningLabel(Composite parent, String text, int style, int hSpan) {
        Label label = createInfoLabel(parent, text, style, hSpan);
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
        return label;
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(listener);
        return link;
    }

    public static Button createCheckbox(Composite parent, String label, boolean checked) {
        return createCheckbox(parent, label, null, checked, 1);
    }

    public static Button createCheckbox(Composite parent, String label, @Nullable String tooltip, boolean checked, int hSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        if (tooltip != null) {
            button.setToolTipText(tooltip);
        }
        button.setSelection(checked);
        if (hSpan > 1) {
            GridData gd = new GridData();
            gd.horizontalSpan = hSpan;
            button.setLayoutData(gd);
        }
        return button;
    }

    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setData(data);
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }

    public static Text createLabelText(Composite parent, String label, @Nullable String value) {
        return createLabelText(parent, label, value, SWT.BORDER);
    }

    public static Text createLabelText(Composite parent, String label, @Nullable String value, int style) {
        return createLabelText(parent, label, value, style, new GridData(GridData.FILL_HORIZONTAL));
    }

    public static Text createLabelText(Composite parent, String label, @Nullable String value, int style, Object layoutData) {
        createControlLabel(parent, label);
        Text text = new Text(parent, style);
        text.setText(value == null ? "" : value);
        text.setLayoutData(layoutData);
        return text;
    }

    public static Combo createLabelCombo(Composite parent, String label, String tooltip, int style) {
        createControlLabel(parent, label).setToolTipText(tooltip);
        Combo combo = new Combo(parent, style);
        combo.setToolTipText(tooltip);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }

    public static Spinner createSpinner(Composite parent, @Nullable String label, int selection, int min, int max) {
        if (label != null) {
            createControlLabel(parent, label);
        }
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setMinimum(min);
        spinner.setMaximum(max);
        spinner.setSelection(selection);
        return spinner;
    }

    public static ToolItem createToolItem(ToolBar bar, String text, DBPImage icon, SelectionListener listener) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setToolTipText(text);
        item.setImage(DBeaverIcons.getImage(icon));
        item.addSelectionListener(listener);
        return item;
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    public static void packColumns(Table table, boolean fit) {
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        int width = table.getClientArea().width;
        TableColumn[] columns = table.getColumns();
        if (fit && width > 0 && columns.length > 0) {
            int total = 0;
            for (TableColumn column : columns) {
                total += column.getWidth();
            }
            if (total < width) {
                TableColumn last = columns[columns.length - 1];
                last.setWidth(last.getWidth() + width - total);
            }
        }
    }

    public static void setControlVisible(Control control, boolean visible) {
        control.setVisible(visible);
        if (control.getLayoutData() instanceof GridData) {
            ((GridData) control.getLayoutData()).exclude = !visible;
        }
    }

    /**
     * Grows an open shell to fit its content; a shell not open yet gets its size when it opens.
     */
    public static void resizeShell(Shell shell) {
        if (!shell.isVisible()) {
            return;
        }
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point current = shell.getSize();
        shell.setSize(Math.max(size.x, current.x), Math.max(size.y, current.y));
        shell.layout(true, true);
    }

    public static int getFontHeight(Font font) {
        GC gc = new GC(Display.getCurrent());
        try {
            gc.setFont(font);
            return gc.getFontMetrics().getHeight();
        } finally {
            gc.dispose();
        }
    }

    public static int getFontHeight(Control control) {
        return getFontHeight(control.getFont());
    }

    public static void dispose(@Nullable Resource resource) {
        if (resource != null && !resource.isDisposed()) {
            resource.dispose();
        }
    }

    /**
     * The host routes its editor key bindings to the control; a bare JFace host has none to route.
     */
    public static void enableHostEditorKeyBindingsSupport(ResultSetSite site, Control control) {
    }

    public static void openWebBrowser(String url) {
        Program.launch(url);
    }

    /**
     * Opens the preference pages registered under the given ids in a preference dialog.
     */
    public static void showPreferencesFor(Shell shell, @Nullable Object element, String... pageIds) {
        // The element argument is ignored in this stub. Only the pages named by the ids appear,
        // each created through the stub plugin registry.
        PreferenceManager manager = new PreferenceManager();
        for (String pageId : pageIds) {
            IPreferencePage page = PluginRegistry.getInstance().createPreferencePage(pageId);
            manager.addToRoot(new PreferenceNode(pageId, page));
        }
        new PreferenceDialog(shell, manager).open();
    }

    public static void runInProgressDialog(DBRRunnableWithProgress runnable) throws InvocationTargetException {
        try {
            new ProgressMonitorDialog(getActiveWorkbenchShell()).run(false, false,
                monitor -> runnable.run(new DefaultProgressMonitor(monitor)));
        } catch (InterruptedException e) {
            // Cancelled by the user
        }
    }
}
