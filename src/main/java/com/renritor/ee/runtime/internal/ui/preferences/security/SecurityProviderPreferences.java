/*
 * Shows a provider group with an explanatory label and one checkbox bound to the platform
 * preference key security.jce.bc. performDefaults only checks the box; the value is written to the
 * store when performOk runs.
 */
package com.renritor.ee.runtime.internal.ui.preferences.security;

import com.renritor.ee.runtime.internal.ui.UiMessages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;

class SecurityProviderPreferences {
	private final int widthHint;
	private Button bouncyCastleCheckbox;

	public SecurityProviderPreferences(@NotNull Composite parent, int widthHint) {
		this.widthHint = widthHint;
		Group providerGroup = UIUtils.createControlGroup(parent, UiMessages.pref_page_security_group_provider, 1,
						SWT.NONE, widthHint);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// The group is fixed at 600 pixels wide, while its label wraps at the widthHint passed in.
		gd.widthHint = 600;
		providerGroup.setLayoutData(gd);
		addGroupLabel(providerGroup);
		addBouncyCastleCheckbox(providerGroup);
	}

	private void addGroupLabel(@NotNull Group group) {
		Label label = new Label(group, SWT.WRAP);
		label.setText(UiMessages.pref_page_security_text_bouncy_castle);
		label.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(widthHint, SWT.DEFAULT).create());
	}

	private void addBouncyCastleCheckbox(@NotNull Group group) {
		// The initial state is read from the platform store each time the page is built.
		boolean enabled = DBWorkbench.getPlatform().getPreferenceStore().getBoolean("security.jce.bc");
		bouncyCastleCheckbox = UIUtils.createCheckbox(group, UiMessages.pref_page_security_check_bouncy_castle, enabled);
	}

	void performDefaults() {
		// Defaults to checked without writing to the store.
		bouncyCastleCheckbox.setSelection(true);
	}

	void performOk() {
		DBWorkbench.getPlatform().getPreferenceStore().setValue("security.jce.bc", bouncyCastleCheckbox.getSelection());
	}
}
