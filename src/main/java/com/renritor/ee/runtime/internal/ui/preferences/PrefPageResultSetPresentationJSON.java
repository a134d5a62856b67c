/*
 * Edits three JSON display limits for result set values, stored as integers under the
 * resultset.json keys in a preference store that is either global or belongs to one data source.
 * Each limit is shown as a checkbox paired with a spinner. loadPreferences turns a stored value of
 * zero or less into an unticked box and a disabled spinner, and savePreferences writes 0 back for
 * an unticked box. The listeners keep each spinner enabled only while its checkbox is ticked. The
 * data-source hooks at the end let the base page tell whether a connection overrides any of the
 * three keys.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.ee.runtime.internal.ui.UiMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.TargetPrefPage;
import org.jkiss.dbeaver.utils.PrefUtils;

public class PrefPageResultSetPresentationJSON extends TargetPrefPage
{
    public static final String PAGE_ID = "org.jkiss.dbeaver.preferences.main.resultset.json";

    /**
     * Each checkbox says whether its limit is on, and its spinner holds the limit. The spinner
     * range of 1 to Integer.MAX_VALUE means a 0 can only be written through an unticked box.
     */
    private Button collapseObjectsCheckbox;
    private Spinner collapseObjectsSpinner;
    private Button collapseArraysCheckbox;
    private Spinner collapseArraysSpinner;
    private Button collapseNestedElementsCheckbox;
    private Spinner collapseNestedElementsSpinner;

    @NotNull
    @Override
    protected Control createPreferenceContent(@NotNull Composite parent) {
        Composite composite = UIUtils.createPlaceholder(parent, 2, 5);

        Group group = UIUtils.createControlGroup(composite, UiMessages.pref_page_resultset_presentation_json_group, 2, GridData.VERTICAL_ALIGN_BEGINNING, 0);
        collapseObjectsCheckbox = UIUtils.createCheckbox(group,
            UiMessages.pref_page_resultset_presentation_json_collapse_objects_label,
            UiMessages.pref_page_resultset_presentation_json_collapse_objects_tip,
            false, 1
        );
        // The starting value of 200 matches the fallback loadPreferences shows when the object
        // limit is off.
        collapseObjectsSpinner = UIUtils.createSpinner(group, null, 200, 1, Integer.MAX_VALUE);

        collapseArraysCheckbox = UIUtils.createCheckbox(group,
            UiMessages.pref_page_resultset_presentation_json_collapse_arrays_label,
            UiMessages.pref_page_resultset_presentation_json_collapse_arrays_tip,
            false, 1
        );
        collapseArraysSpinner = UIUtils.createSpinner(group, null, 200, 1, Integer.MAX_VALUE);

        collapseNestedElementsCheckbox = UIUtils.createCheckbox(group,
            UiMessages.pref_page_resultset_presentation_json_collapse_nested_objects_label,
            UiMessages.pref_page_resultset_presentation_json_collapse_nested_objects_tip,
            false, 0
        );
        // Nesting starts at 4, the same fallback loadPreferences uses for this spinner.
        collapseNestedElementsSpinner = UIUtils.createSpinner(group, null, 4, 1, Integer.MAX_VALUE);

        // These listeners only change whether a spinner is enabled; nothing reaches the store
        // until savePreferences runs.
        collapseObjectsCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                collapseObjectsSpinner.setEnabled(collapseObjectsCheckbox.getSelection());
            }
        });
        collapseArraysCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                collapseArraysSpinner.setEnabled(collapseArraysCheckbox.getSelection());
            }
        });
        collapseNestedElementsCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                collapseNestedElementsSpinner.setEnabled(collapseNestedElementsCheckbox.getSelection());
            }
        });

        return composite;
    }

    @Override
    protected void loadPreferences(DBPPreferenceStore store) {
        int maxObjectMembers = store.getInt("resultset.json.maxObjectMembers");
        int maxArrayElements = store.getInt("resultset.json.maxArrayElements");
        int maxElementNesting = store.getInt("resultset.json.maxElementNesting");

        // Example: a stored 50 gives a ticked box and an enabled spinner showing 50. A stored 0
        // gives an unticked box and a disabled spinner showing 200, so re-ticking starts from 200,
        // since the spinner minimum of 1 could not show 0 anyway.
        collapseObjectsCheckbox.setSelection(maxObjectMembers > 0);
        collapseObjectsSpinner.setEnabled(maxObjectMembers > 0);
        collapseObjectsSpinner.setSelection(maxObjectMembers > 0 ? maxObjectMembers : 200);
        collapseArraysCheckbox.setSelection(maxArrayElements > 0);
        collapseArraysSpinner.setEnabled(maxArrayElements > 0);
        collapseArraysSpinner.setSelection(maxArrayElements > 0 ? maxArrayElements : 200);
        collapseNestedElementsCheckbox.setSelection(maxElementNesting > 0);
        collapseNestedElementsSpinner.setEnabled(maxElementNesting > 0);
        collapseNestedElementsSpinner.setSelection(maxElementNesting > 0 ? maxElementNesting : 4);
    }

    @Override
    protected void savePreferences(DBPPreferenceStore store) {
        // An unchecked limit is written as 0, which turns it off. Resetting the key instead would
        // bring back the global or default limit.
        if (collapseObjectsCheckbox.getSelection()) {
            store.setValue("resultset.json.maxObjectMembers", collapseObjectsSpinner.getSelection());
        } else {
            store.setValue("resultset.json.maxObjectMembers", 0);
        }
        if (collapseArraysCheckbox.getSelection()) {
            store.setValue("resultset.json.maxArrayElements", collapseArraysSpinner.getSelection());
        } else {
            store.setValue("resultset.json.maxArrayElements", 0);
        }
        if (collapseNestedElementsCheckbox.getSelection()) {
            store.setValue("resultset.json.maxElementNesting", collapseNestedElementsSpinner.getSelection());
        } else {
            store.setValue("resultset.json.maxElementNesting", 0);
        }

        // Flushes the store so the three values are kept beyond this page.
        PrefUtils.savePreferenceStore(store);
    }

    @Override
    protected void clearPreferences(DBPPreferenceStore store) {
        // Only the three JSON keys are reset; any other settings in the same store are left alone.
        store.setToDefault("resultset.json.maxObjectMembers");
        store.setToDefault("resultset.json.maxArrayElements");
        store.setToDefault("resultset.json.maxElementNesting");
    }

    @Override
    protected void performDefaults()
    {
        // Order matters: the keys are reset first so that loadPreferences reads the default values
        // back into the widgets. Loading first would show the old values again.
        DBPPreferenceStore store = getTargetPreferenceStore();
        clearPreferences(store);
        loadPreferences(store);

        super.performDefaults();
    }

    @Override
    protected boolean hasDataSourceSpecificOptions(DBPDataSourceContainer dataSourceDescriptor) {
        DBPPreferenceStore store = dataSourceDescriptor.getPreferenceStore();
        // True as soon as any one of the three keys has its own entry in the connection's store,
        // even if the other two do not.
        return store.contains("resultset.json.maxObjectMembers") || store.contains("resultset.json.maxArrayElements") || store.contains("resultset.json.maxElementNesting");
    }

    @Override
    protected boolean supportsDataSourceSpecificOptions() {
        return true;
    }

    @Override
    protected String getPropertyPageID() {
        return PAGE_ID;
    }
}
