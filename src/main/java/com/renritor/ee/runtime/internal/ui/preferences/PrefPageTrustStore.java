/*
 * Manages the certificates in a chosen trust store and records which trust store is selected in
 * preferences. One radio button is built for each keystore type the registry supports, with the
 * keystore id as the button's data. Choosing a button sets activeKeyStoreId and calls
 * populateTable, which checks the id, loads the matching KeyStore into activeKeystore and refills
 * the table from it. Import, delete and view act on that active keystore and the table selection,
 * and each change is followed by a full reload of the table. performOk stores the chosen id and
 * the extended-certificate flag, and offers a restart when the id differs from the one first seen
 * in this process.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ee.runtime.internal.ui.UiMessages;
import com.renritor.ee.runtime.internal.ui.dialogs.ImportCertificateDialog;
import com.renritor.model.security.truststore.CertDescriptor;
import com.renritor.model.security.truststore.LocalTrustStoreController;
import com.renritor.model.security.truststore.keystore.KeyStoreDescriptor;
import com.renritor.model.security.truststore.keystore.KeyStoreRegistry;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomCheckboxCellEditor;
import org.jkiss.dbeaver.ui.controls.ListContentProvider;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;
import org.jkiss.dbeaver.ui.dialogs.EditTextDialog;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.dbeaver.ui.preferences.PreferenceStoreDelegate;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

public class PrefPageTrustStore extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    private static final Log log = Log.getLog(PrefPageTrustStore.class);
    public static final String PAGE_ID = "org.jkiss.dbeaver.preferences.main.truststore"; //$NON-NLS-1$

    /**
     * The viewer's own table, kept here so populateTable can pack its columns.
     */
    public Table table;

    private TableViewer tableViewer;

    private Button viewButton;
    private Button importButton;
    private Button deleteButton;


    /**
     * Loaded for activeKeyStoreId by populateTable and passed to every add, remove and list call;
     * it is null after a failed load.
     */
    private KeyStore activeKeystore = null;
    /**
     * Holds one radio button per supported keystore, in registry order. loadPreferences ticks the
     * button whose data equals the resolved id.
     */
    private final List<Button> trustStoreButtons = new ArrayList<>();
    private Button loadExtendedCertsCheck;

    private String activeKeyStoreId = null;
    /**
     * Static, so it survives closing and reopening the page: it is set only on the first load in
     * the process, and performOk compares against it. Example: the page first opens with id A and
     * the user saves B without restarting. Later they reopen the page and pick A again; since A
     * equals the initial id, no restart is offered.
     */
    private static String initialTrustStoreId = null;

    /**
     * Shared formatter for the expiry and last-modified columns. With UTC set below, a date prints
     * as e.g. 2030-01-01T00:00:00Z.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void init(IWorkbench workbench) {
        // Backs the base page with the enterprise preferences, while loadPreferences and performOk
        // use the platform store directly.
        setPreferenceStore(new PreferenceStoreDelegate(DBeaverEnterprisePreferences.getPreferences()));
    }

    @NotNull
    @Override
    protected Control createPreferenceContent(@NotNull Composite parent) {
        // Hides the Restore Defaults and Apply buttons, so stored values change in performOk.
        super.noDefaultAndApplyButton();
        Composite composite = UIUtils.createComposite(parent, 1);
        final Composite buttonComposite = UIUtils.createComposite(composite, 3);

        // All radio buttons share this listener. It reads the id from the clicked button's data,
        // so each button must be created with its keystore id.
        final SelectionAdapter typeSwitcher = new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                activeKeyStoreId = (String) e.widget.getData();
                populateTable();
            }
        };
        final List<KeyStoreDescriptor> keyStoreDescriptors = KeyStoreRegistry.getInstance().getSupportedKeyStores();
        for (final KeyStoreDescriptor keyStoreDescriptor : keyStoreDescriptors) {
            final Button button = UIUtils.createRadioButton(
                buttonComposite,
                keyStoreDescriptor.getLabel(),
                keyStoreDescriptor.getId(),
                typeSwitcher
            );
            button.setToolTipText(keyStoreDescriptor.getDescription());
            trustStoreButtons.add(button);
        }

        loadExtendedCertsCheck = UIUtils.createCheckbox(buttonComposite,
            "Load extended cloud certificates",
            "Automatically load extended cloud and database certificates (e.g. global CA for AWS S3)",
            false,
            3);

        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
        tableViewer = new TableViewer(composite, SWT.BORDER| SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        gd.heightHint = 300;
        gd.widthHint = 500;
        tableViewer.getTable().setLayoutData(gd);
        table = tableViewer.getTable();
        tableViewer.setContentProvider(new ListContentProvider());
        table.setHeaderVisible(true);

        // The columns are only declared through the controller here; createColumns near the end of
        // this method builds them.
        final ViewerColumnController<Object, Object> columnsController = new ViewerColumnController<>("PrefPageTrustStore", tableViewer);

        // Validity is the only boolean column and is drawn as a checkbox; every other getter's
        // result is shown as text.
        createCertificateTableColumn(columnsController, UiMessages.pref_page_trust_table_validity, "",
            CertDescriptor::isValid, true, SWT.LEFT);

        createCertificateTableColumn(columnsController, UiMessages.pref_page_trust_table_entry, "",
            cert -> cert.getCertificate().getSubjectX500Principal().toString(), false, SWT.LEFT);

        createCertificateTableColumn(columnsController, "Alias", "",
            CertDescriptor::getAlias, false, SWT.LEFT);

        createCertificateTableColumn(columnsController, UiMessages.pref_page_trust_table_type, "",
            CertDescriptor::getType, false, SWT.LEFT);

        createCertificateTableColumn(columnsController, UiMessages.pref_page_trust_table_key_size, "",
            CertDescriptor::getKeySize, false, SWT.CENTER);

        // Both date columns format through the shared UTC formatter.
        createCertificateTableColumn(columnsController, UiMessages.pref_page_trust_table_expiry, "",
            certDescriptor -> ISO_DATE_FORMAT.format(certDescriptor.getExpiryDate()), false, SWT.LEFT);

        createCertificateTableColumn(columnsController, UiMessages.pref_page_trust_table_last_modified, "",
            certDescriptor -> ISO_DATE_FORMAT.format(certDescriptor.getLastModifiedDate()), false, SWT.LEFT);

        // Double-click opens the details dialog; the instanceof check skips an empty selection.
        tableViewer.addDoubleClickListener(event -> {
            final Object selCert = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (selCert instanceof CertDescriptor) {
                showCertificateInfo((CertDescriptor) selCert);
            }
        });

        Composite bottomButtonComposite = new Composite(composite, SWT.RIGHT);
        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        bottomButtonComposite.setLayout(gl);

        // View is enabled only while the table has a selection (see the listener further down), so
        // a first element is expected here.
        viewButton = UIUtils.createDialogButton(bottomButtonComposite, "View", SelectionListener.widgetSelectedAdapter(e -> {
            final CertDescriptor selCert = (CertDescriptor) tableViewer.getStructuredSelection().getFirstElement();
            showCertificateInfo(selCert);
        }));

        importButton = UIUtils.createDialogButton(bottomButtonComposite, UiMessages.pref_page_trust_button_import, new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The dialog returns a file path as text, which is turned into a Path for the
                // controller.
                final ImportCertificateDialog d = new ImportCertificateDialog(getShell());
                if (d.open() == Window.OK) {
                    final String certificate = d.getCertificate();
                    final String alias = d.getAlias();
                    try {
                        // addCertificates returns the certificates it added. Each one goes to
                        // updateTableContents, which reloads the whole table and selects that
                        // certificate, so after the loop the last one is selected and revealed.
                        final Collection<X509Certificate> certs = LocalTrustStoreController.INSTANCE.addCertificates(
                                activeKeyStoreId,
                                activeKeystore,
                                alias,
                                Path.of(certificate)
                        );
                        for (X509Certificate cert : certs) {
                            updateTableContents(cert);
                        }
                    } catch (DBException ex) {
                        // A failed import is only logged, and the table is left as it was.
                        log.error("Error importing the certificate", ex);
                    }
                }
            }
        });

        deleteButton = UIUtils.createDialogButton(bottomButtonComposite, UiMessages.pref_page_trust_button_delete, new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                final IStructuredSelection selection = tableViewer.getStructuredSelection();
                final Object selectedObject = selection.getFirstElement();
                // Removal is by alias and needs the user's confirmation; with an empty selection
                // nothing happens.
                if (selectedObject instanceof CertDescriptor) {
                    final boolean confirmation = UIUtils.confirmAction(
                        getShell(), UiMessages.pref_page_trust_dialog_confirm_delete_title, UiMessages.pref_page_trust_dialog_confirm_delete_message);
                    if (confirmation) {
                        final CertDescriptor descriptor = (CertDescriptor) selectedObject;
                        try {
                            LocalTrustStoreController.INSTANCE.removeCertificate(activeKeyStoreId, activeKeystore, descriptor.getAlias());
                        } catch (DBException ex) {
                            log.error("Error while removing certificate", ex);
                        }
                        // Reloads even when removal failed, so the table shows what the keystore
                        // now holds.
                        updateTableContents();
                    }
                }
            }
        });

        // Keeps View in step with the selection; updateButtons turns it off again whenever a
        // keystore is shown.
        tableViewer.addSelectionChangedListener(event -> viewButton.setEnabled(!event.getSelection().isEmpty()));

        columnsController.createColumns(false);

        // Must run after the widgets and columns exist, since it ticks a radio button, sets the
        // checkbox and fills the table.
        loadPreferences();

        return parent;
    }

    private void showCertificateInfo(CertDescriptor selCert) {
        // Shows the certificate's own toString text, with the dialog sized to its content.
        EditTextDialog dialog = new EditTextDialog(getShell(), "Certificate information", selCert.getCertificate().toString(), true);
        dialog.setAutoSize(true);
        dialog.open();
    }

    private void populateTable() {
        // This throws for an id the registry does not know, before any keystore is loaded. If
        // loading fails, no keystore is active and the table is empty.
        updateButtons(activeKeyStoreId);
        try {
            activeKeystore = LocalTrustStoreController.INSTANCE.getTrustStoreInstance(activeKeyStoreId);
        } catch (DBException ex) {
            activeKeystore = null;
            log.error("Error populating table", ex);
        }
        updateTableContents();
        // Column packing is queued to run later on the UI thread, after the new input has been
        // applied.
        UIUtils.asyncExec(() -> UIUtils.packColumns(table, true));
    }

    private void updateButtons(@NotNull final String keyStoreId) {
        final KeyStoreDescriptor keyStoreDescriptor = KeyStoreRegistry.getInstance().getKeyStoreById(keyStoreId);
        if (keyStoreDescriptor == null) {
            throw new RuntimeException(
                "KeyStoreDescriptor not found for id: " + keyStoreId);
        }
        tableViewer.getTable().setEnabled(true);
        tableViewer.getControl().redraw();
        // Import and delete are enabled only for keystores the registry marks as modifiable. View
        // starts disabled because the new input clears the selection.
        deleteButton.setEnabled(keyStoreDescriptor.isModifiable());
        importButton.setEnabled(keyStoreDescriptor.isModifiable());
        viewButton.setEnabled(false);

        UIUtils.setControlVisible(loadExtendedCertsCheck, true);
        // Lays out two levels up so the button row and the checkbox are arranged again after the
        // visibility change.
        loadExtendedCertsCheck.getParent().getParent().layout(true, true);
    }


    /**
     * Registers one read-only column: canEdit returns false, so the editing support supplies
     * values and editors but never changes anything. A boolean column casts the getter's result to
     * Boolean, so its getter must return a Boolean; text columns pass the value through
     * CommonUtils.toString.
     */
    private void createCertificateTableColumn(
            @NotNull final ViewerColumnController<?, ?> columnController,
            @NotNull final String name,
            @Nullable final String description,
            @NotNull final Function<CertDescriptor, Object> getter,
            final boolean isBooleanColumn,
            final int style) {
        final EditingSupport editingSupport = new EditingSupport(tableViewer) {
            @Override
            protected CellEditor getCellEditor(final Object element) {
                if (isBooleanColumn) {
                    return new CustomCheckboxCellEditor(tableViewer.getTable());
                }
                return new TextCellEditor(tableViewer.getTable());
            }

            @Override
            protected boolean canEdit(final Object element) {
                return false;
            }

            @Override
            protected Object getValue(final Object element) {
                return getter.apply((CertDescriptor) element);
            }

            // Left empty because canEdit returns false for every element.
            @Override
            protected void setValue(final Object element, final Object value) {
            }
        };
        if (!isBooleanColumn) {
            columnController.addColumn(name, description, style, true, true,
                o -> CommonUtils.toString(getter.apply((CertDescriptor) o)), editingSupport);
        } else {
            columnController.addBooleanColumn(name, description, style, true, true,
                o -> (Boolean) getter.apply((CertDescriptor) o),
                editingSupport);
        }
    }

    private void updateTableContents() {
        updateTableContents(null);
    }

    /**
     * Reloads every certificate from activeKeystore; if getCertificates throws a DBException, the
     * error is logged and the table is emptied. When selCert is given, each entry whose
     * certificate equals it is selected and revealed in turn, so the last match wins.
     */
    private void updateTableContents(final X509Certificate selCert) {
        List<CertDescriptor> certs = new ArrayList<>();
        try {
            certs = LocalTrustStoreController.INSTANCE.getCertificates(activeKeystore);
        } catch (DBException e) {
            log.error(e);
        }
        tableViewer.setInput(certs);
        if (selCert != null) {
            for (final CertDescriptor cert : certs) {
                if (cert.getCertificate().equals(selCert)) {
                    tableViewer.setSelection(new StructuredSelection(cert));
                    tableViewer.reveal(cert);
                }
            }
        }


    }

    /**
     * The page keeps no element: getElement returns null and setElement ignores its argument.
     */
    @Override
    public IAdaptable getElement() {
        return null;
    }

    @Override
    public void setElement(IAdaptable element) {

    }

    /**
     * Only the stored trust store id is reset to its default; the extended-certificate flag and
     * the widgets keep their current state.
     */
    @Override
    protected void performDefaults() {
        final DBPPreferenceStore preferences = DBWorkbench.getPlatform().getPreferenceStore();
        preferences.setToDefault("security.truststore.id");
    }

    protected void loadPreferences() {
        final DBPPreferenceStore preferences = DBWorkbench.getPlatform().getPreferenceStore();
        // The resolved id must not be null, since equals is called on it below.
        activeKeyStoreId = LocalTrustStoreController.INSTANCE.resolveKeyStoreIdFromPreferenceStore(preferences);
        for (final Button trustStoreButton : trustStoreButtons) {
            if (activeKeyStoreId.equals(trustStoreButton.getData())) {
                trustStoreButton.setSelection(true);
            }
        }
        loadExtendedCertsCheck.setSelection(preferences.getBoolean("security.truststore.load.extended.ca"));

        // Recorded only once per process; see the field.
        if (initialTrustStoreId == null) {
            initialTrustStoreId = activeKeyStoreId;
        }
        // populateTable also calls updateButtons, so an id the registry does not know fails here.
        populateTable();
    }

    @Override
    public boolean performOk() {
        final DBPPreferenceStore preferences = DBWorkbench.getPlatform().getPreferenceStore();
        // Both values are written on every OK, even when they have not changed.
        preferences.setValue("security.truststore.id", activeKeyStoreId);
        preferences.setValue("security.truststore.load.extended.ca", loadExtendedCertsCheck.getSelection());

        // A restart is offered, not forced; declining still leaves the new id stored.
        if (!initialTrustStoreId.equals(activeKeyStoreId)) {
            if (UIUtils.confirmAction(
                getShell(),
                NLS.bind(UiMessages.pref_page_trust_dialog_restart_title, GeneralUtils.getProductName()),
                NLS.bind(UiMessages.pref_page_trust_dialog_restart_message, GeneralUtils.getProductName()))
            ) {
                restartWorkbenchOnPrefChange();
            }
        }

        return super.performOk();
    }
}
