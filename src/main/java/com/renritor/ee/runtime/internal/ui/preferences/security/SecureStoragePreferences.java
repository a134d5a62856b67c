/*
 * Builds the secret-data and encryption-method groups of a security preference page and applies
 * their choices when performOk runs. The constructor builds both groups.
 * loadPasswordProviderSettings picks the starting selectedProvider. The radio buttons, the
 * credential checkbox and the change, recover and remove buttons then read or update that field
 * and the two dirty flags providerModified and secureStorageToggled. performOk uses those flags to
 * do three things: write the disabled-provider list to configuration-scope preferences, store the
 * credential-storage flag in both the preference store and the workspace info, and move each
 * project's secrets into or out of its secret controller. The change, recover and remove buttons
 * act on the secure storage at once, without waiting for performOk.
 */
package com.renritor.ee.runtime.internal.ui.preferences.security;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ee.runtime.internal.ui.UiMessages;
import com.renritor.model.DBPProjectAdvanced;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.equinox.internal.security.storage.PasswordProviderSelector;
import org.eclipse.equinox.internal.security.storage.friends.InternalExchangeUtils;
import org.eclipse.equinox.internal.security.storage.friends.PasswordProviderDescription;
import org.eclipse.equinox.internal.security.storage.friends.ReEncrypter;
import org.eclipse.equinox.internal.security.ui.nls.SecUIMessages;
import org.eclipse.equinox.internal.security.ui.storage.ChangePasswordWizardDialog;
import org.eclipse.equinox.internal.security.ui.storage.PasswordRecoveryDialog;
import org.eclipse.equinox.internal.security.ui.storage.StorageUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.secret.DBSSecretBrowser;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.PreferencePageDialog;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.dbeaver.utils.PrefUtils;
import org.jkiss.utils.CommonUtils;
import org.osgi.service.prefs.BackingStoreException;

public class SecureStoragePreferences {
	
	/**
	 * Preference node whose configuration scope holds the comma-separated disabled provider list,
	 * read by getDisabledModules and written by saveProviders.
	 */
	private static final String PREFERENCES_PLUGIN = "org.eclipse.equinox.security";

	/**
	 * Only the provider with exactly this id enables the change-password button; see
	 * isDbeaverPasswordProvider.
	 */
	private static final String DBEAVER_PROVIDER_ID = "com.renritor.app.advanced.dbeaverpasswordprovider";

	private static final Log log = Log.getLog(SecureStoragePreferences.class);
	private static final int PARENT_COLUMNS = 2;

	/**
	 * Shared by both control groups; provider description labels use it minus 30 to make room for
	 * their 20-pixel indent.
	 */
	private final int widthHint;

	private Button buttonChangePassword;
	private Button buttonRecoverPassword;
	private Button buttonRemovePassword;

	private Button secureStorageCheckbox;

	/**
	 * Set in the provider radio listener and cleared at the end of performOk; it gates
	 * saveProviders and the provider cache reset.
	 */
	private boolean providerModified = false;
	/**
	 * True only while the credential checkbox differs from the stored preference value; cleared at
	 * the end of performOk.
	 */
	private boolean secureStorageToggled = false;

	/**
	 * Stays null when there are no providers or every provider id is in the disabled set, so each
	 * handler and refresh method checks for null.
	 */
	private PasswordProviderDescription selectedProvider;

	SecureStoragePreferences(@NotNull Composite parent, int widthHint) {
		this.widthHint = widthHint;

		createSecretData(parent);
		// addPasswordProviderSelector, reached through this call, sets selectedProvider before the
		// management buttons are built, so their first refresh sees the loaded provider.
		createEncryptionMethod(parent);
	}

	private void createSecretData(Composite parent) {
		Group secretDataGroup = UIUtils.createControlGroup(parent, UiMessages.pref_page_security_group_secret_data, 1,
						GridData.HORIZONTAL_ALIGN_BEGINNING, widthHint);
		UIUtils.createInfoLink(secretDataGroup, UiMessages.pref_page_security_group_secret_data_hint,
				() -> ShellUtils.launchProgram(HelpUtils.getHelpExternalReference("Managing-Master-Password")),
				SWT.WRAP, 2, SWT.DEFAULT);

		Button globalSettings = UIUtils.createCheckbox(secretDataGroup, UiMessages.pref_page_security_data_global,
				UiMessages.pref_page_security_data_global_hint, true, 1);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = 20;
		globalSettings.setLayoutData(gd);
		// The checkbox is created checked, and unchecking it is undone right away with an error
		// box, so it only shows a fixed setting.
		globalSettings.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (!globalSettings.getSelection()) {
				globalSettings.setSelection(true);
				UIUtils.showMessageBox(parent.getShell(), UiMessages.pref_page_security_data_global,
						"This option cannot be turned off.\nGlobal secure settings must be stored in the encrypted storage",
						SWT.ICON_ERROR);
			}
		}));

		secureStorageCheckbox = UIUtils.createCheckbox(secretDataGroup, UiMessages.pref_page_security_data_database_credentials,
						UiMessages.pref_page_security_data_database_credentials_hint, isSecureDatabaseCredentials(), 1);
		secureStorageCheckbox.setLayoutData(GridDataFactory.copyData(gd));
		secureStorageCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
				secureStorageToggled = isSecureDatabaseCredentials() ^ secureStorageCheckbox.getSelection()));
		addSecureStorageButton(secretDataGroup);

		UIUtils.createInfoLink(secretDataGroup, UiMessages.pref_page_security_group_secret_type_hint,
						() -> ShellUtils.launchProgram(HelpUtils.getHelpExternalReference("Managing-Master-Password")),
					SWT.WRAP, 2, SWT.DEFAULT);
	}

	private void createEncryptionMethod(@NotNull Composite parent) {
		Group encryptionMethodGroup = UIUtils.createControlGroup(parent, UiMessages.pref_page_security_group_encryption_method, 2,
						GridData.HORIZONTAL_ALIGN_BEGINNING, widthHint);
		encryptionMethodGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		addPasswordProviderSelector(encryptionMethodGroup);
		addPasswordManagementComposite(encryptionMethodGroup);
	}

	private void addPasswordProviderSelector(Composite preferencesGroup) {
		Composite passwordProviderComposite = UIUtils.createComposite(preferencesGroup, 1);
		passwordProviderComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		PasswordProviderDescription[] providers = loadPasswordProviderSettings();
		// Each provider gets a radio button, which carries the provider as its data, followed by a
		// wrapped description label, in discovery order.
		for (final PasswordProviderDescription pp : providers) {
			Button toggle = UIUtils.createRadioButton(passwordProviderComposite, pp.getName(), pp,
				SelectionListener.widgetSelectedAdapter(e -> {
					if (e.widget instanceof Button) {
						Button button = (Button) e.widget;
						// Selection events also reach the radio being deselected; only the newly
						// selected button passes this check.
						if (button.getSelection()) {
							// Compares by identity with the previous selection, so any switch sets
							// the flag, including a switch back to the provider loaded at start.
							providerModified = pp != selectedProvider;
							selectedProvider = pp;
							refreshChangePasswordButton();
							refreshRecoveredPasswordButton();
						}
					}
				}));
			// Only the provider chosen by loadPasswordProviderSettings starts checked.
			toggle.setSelection(pp == selectedProvider);
			Label label = new Label(passwordProviderComposite, SWT.WRAP);
			label.setText(CommonUtils.notEmpty(pp.getDescription()));
			GridData lgd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			lgd.widthHint = widthHint - 30;
			lgd.horizontalIndent = 20;
			label.setLayoutData(lgd);
		}
	}

	private void addPasswordManagementComposite(Composite parent) {
		Composite passwordManagementComposite = UIUtils.createComposite(parent, 3);
		// Spans both columns of the two-column encryption group, so the three buttons share one
		// row of three.
		passwordManagementComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 2).create());
		addChangePasswordButton(passwordManagementComposite, parent.getShell());
		addRecoverPasswordButton(passwordManagementComposite, parent.getShell());
		addRemovePasswordButton(passwordManagementComposite, parent.getShell());
	}

	private void addChangePasswordButton(Composite parent, Shell shell) {
		SelectionListener listener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				PasswordProviderDescription selectedPasswordProvider = selectedProvider;
				if (selectedPasswordProvider == null){
					return;
				}
				String moduleID = selectedPasswordProvider.getId();
				ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
				// Providers with this hint are re-encrypted directly through changePassword
				// without a wizard. Other providers open the wizard, and the recovery button is
				// then re-evaluated because its state depends on the recovery questions found in
				// storage.
				if (selectedPasswordProvider.hasHint("AutomaticPasswordGeneration")) {
					changePassword(rootNode, moduleID, selectedPasswordProvider.getName(), shell);
				} else {
					ChangePasswordWizardDialog dialog = new ChangePasswordWizardDialog(shell, rootNode, moduleID);
					dialog.open();
					refreshRecoveredPasswordButton();
				}
			}
		};
		buttonChangePassword = UIUtils.createDialogButton(parent, UiMessages.pref_page_security_change_password_button, listener);
		setButtonSize(buttonChangePassword);
		refreshChangePasswordButton();
	}

	private void refreshChangePasswordButton() {
		// A null selection disables the button.
		buttonChangePassword.setEnabled(isDbeaverPasswordProvider(selectedProvider));
	}

	private void addRecoverPasswordButton(Composite parent, Shell shell) {
		buttonRecoverPassword = new Button(parent, SWT.PUSH);
		buttonRecoverPassword.setText(UiMessages.pref_page_security_recover_password_button);
		buttonRecoverPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		buttonRecoverPassword.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				PasswordProviderDescription selectedPasswordProvider = selectedProvider;
				if (selectedPasswordProvider == null){
					return;
				}
				String moduleID = selectedPasswordProvider.getId();
				ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
				// check that we have recovery questions
				String[] questions = InternalExchangeUtils.getPasswordRecoveryQuestions(rootNode, moduleID);
				// Without stored recovery questions the dialog is not opened.
				if (questions.length == 0) {
					return;
				}
				PasswordRecoveryDialog dialog = new PasswordRecoveryDialog(questions, shell, moduleID);
				dialog.open();
			}
		});
		setButtonSize(buttonRecoverPassword);
		refreshRecoveredPasswordButton();
	}

	private void refreshRecoveredPasswordButton() {
		// Enabled when hasHints finds at least one recovery question for the selected provider's
		// module.
		buttonRecoverPassword.setEnabled(hasHints(selectedProvider));
	}

	private void addRemovePasswordButton(Composite parent, Shell shell) {
		buttonRemovePassword = new Button(parent, SWT.PUSH);
		buttonRemovePassword.setText(UiMessages.pref_page_security_remove_password_button);
		buttonRemovePassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		buttonRemovePassword.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (UIUtils.confirmAction(shell, UiMessages.pref_page_security_remove_password_title,
						UiMessages.pref_page_security_remove_password_text)) {
				// After confirmation this wipes the default storage and restarts the workbench.
				deleteDefaultStorage();
			}
		}));
		setButtonSize(buttonRemovePassword);
	}

	private void addSecureStorageButton(Composite parent) {
		Button buttonAdvanced = UIUtils.createDialogButton(parent, UiMessages.pref_page_security_secure_storage_button, SelectionListener.widgetSelectedAdapter(event -> {
			PreferencePage page = new AdvancedPreferences();
			PreferencePageDialog dialog = new PreferencePageDialog(parent.getShell(), page);
			page.getPreferenceStore();
			dialog.open();
		}));
		setButtonSize(buttonAdvanced);
	}

	/**
	 * Returns every discovered provider in discovery order and selects the non-disabled one with
	 * the highest priority. With priorities A=5, B=10 (disabled) and C=7, C is selected. The
	 * strict comparison means the earlier provider wins a tie.
	 */
	private PasswordProviderDescription[] loadPasswordProviderSettings() {
		Set<String> disabledModules = getDisabledModules();
		List<PasswordProviderDescription> providers = InternalExchangeUtils.passwordProvidersFind();
		// Starting at the minimum int lets any enabled provider with a higher priority replace the
		// initial null selection.
		int selectedProviderPriority = Integer.MIN_VALUE;
		PasswordProviderDescription[] passwordProviders = new PasswordProviderDescription[providers.size()];
		for (int i = 0; i < providers.size(); i++) {
			PasswordProviderDescription provider = providers.get(i);
			passwordProviders[i] = provider;
			if (!disabledModules.contains(provider.getId()) && provider.getPriority() > selectedProviderPriority) {
				selectedProviderPriority = provider.getPriority();
				selectedProvider = provider;
			}
		}
		return passwordProviders;
	}

	void performDefaults() {

	}

	/**
	 * Order matters here. The disabled list is written first, then the storage flag and the
	 * project sync run, and the provider list is reset last.
	 */
	void performOk() {
		if (providerModified) {
			saveProviders();
		}
		// A provider change also rewrites the storage flag and syncs projects, even when the
		// checkbox was not touched.
		if (providerModified || secureStorageToggled) {
			boolean enabled = secureStorageCheckbox.getSelection();
			saveEnabled(enabled);
			// Checked pushes each project's secrets into its controller; unchecked pulls them back
			// into the registry and clears them from the controller.
			updateProjects(enabled ? SecureStoragePreferences::saveAllSecrets : SecureStoragePreferences::resolveAllSecrets);
		}
		if (providerModified) {
			// Resets the provider list after saveProviders has flushed the new disabled set; the
			// change button is then refreshed for the new selection.
			InternalExchangeUtils.passwordProvidersReset();
			refreshChangePasswordButton();
		}
		providerModified = false;
		secureStorageToggled = false;
	}

	/**
	 * Runs the consumer on each workspace project inside a progress dialog, skipping advanced
	 * projects that use a project password. A failure in one project is logged and the loop goes
	 * on. Only a failure of the progress run itself reaches the error dialog.
	 */
	private void updateProjects(ThrowingConsumer<DBPProject, DBException> projectConsumer) {
		try {
			UIUtils.runInProgressDialog(monitor -> {
				List<? extends DBPProject> projects = DBWorkbench.getPlatform().getWorkspace().getProjects();
				monitor.beginTask("Sync project configurations", projects.size());
				for (DBPProject project : projects) {
					if (project instanceof DBPProjectAdvanced && ((DBPProjectAdvanced) project).isProjectPasswordUsed()) {
						continue;
					}
					monitor.subTask("Sync project '" + project.getName() + "'");
					try {
						// The project is opened before its registry is touched, and a failure here
						// is logged the same way as a consumer failure.
						project.ensureOpen();
						projectConsumer.accept(project);
					} catch (Exception e) {
						log.error("Error synchronizing project '" + project.getName() + "'", e);
					}

					monitor.worked(1);
				}
				monitor.done();
			});
		} catch (InvocationTargetException e) {
			DBWorkbench.getPlatformUI().showError("Projects configuration flush", "Error saving project metadata", e);
		}
	}

	/**
	 * Copies secrets from the project's controller into the registry, clears the controller's
	 * stored secrets for this project id if it can browse them, and then flushes the registry
	 * config. Resolving must come before clearing, or nothing would be left to resolve.
	 */
	private static void resolveAllSecrets(DBPProject project) throws DBException {
		DBPDataSourceRegistry registry = project.getDataSourceRegistry();
		DBSSecretController secretController = DBSSecretController.getProjectSecretController(project);
		registry.resolveSecrets(secretController);
		if (secretController instanceof DBSSecretBrowser) {
			((DBSSecretBrowser) secretController).clearAllSecrets(project.getId());
		}
		// Flush configuration
		registry.flushConfig();
	}

	/**
	 * Writes the registry's secrets into the project's secret controller and then flushes the
	 * registry config.
	 */
	private static void saveAllSecrets(DBPProject project) throws DBException {
		DBPDataSourceRegistry registry = project.getDataSourceRegistry();
		DBSSecretController secretController = DBSSecretController.getProjectSecretController(project);
		registry.persistSecrets(secretController);
		registry.flushConfig();
	}

	private boolean isSecureDatabaseCredentials() {
		// Read fresh on each call, so after performOk saves a new value the XOR in the checkbox
		// listener compares against that value.
		return DBeaverEnterprisePreferences.getPreferences().getBoolean("security.secure.password.storage");
	}

	private boolean isDbeaverPasswordProvider(@Nullable PasswordProviderDescription selectedPasswordProvider) {
		if (selectedPasswordProvider == null) {
			return false;
		}
		return selectedPasswordProvider.getId().equals(DBEAVER_PROVIDER_ID);
	}

	private boolean hasHints(@Nullable PasswordProviderDescription selectedPasswordProvider) {
		if (selectedPasswordProvider == null) {
			return false;
		}
		String moduleID = selectedPasswordProvider.getId();

		ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
		// check that we have recovery questions
		String[] questions = InternalExchangeUtils.getPasswordRecoveryQuestions(rootNode, moduleID);
		// True when at least one recovery question is stored for the provider's module.
		if (questions.length > 0) return true;
		return false;
	}

	/**
	 * Writes the flag in two places: the preference store, which is saved at once, and the
	 * workspace info properties in the metadata folder, where it is stored as a string.
	 */
	private void saveEnabled(boolean enabled) {
		DBPPreferenceStore store = DBeaverEnterprisePreferences.getPreferences();
		store.setValue("security.secure.password.storage", enabled);
		PrefUtils.savePreferenceStore(store);

		Path metadataFolder = GeneralUtils.getMetadataFolder();
		Properties props = BaseWorkspaceImpl.readWorkspaceInfo(metadataFolder);
		props.put("security.secure.password.storage", CommonUtils.toString(enabled));
		BaseWorkspaceImpl.writeWorkspaceInfo(metadataFolder, props);
	}

	private void saveProviders() {
		List<PasswordProviderDescription> allProviders = InternalExchangeUtils.passwordProvidersFind();
		StringJoiner disabledModules = new StringJoiner(",");
		for (PasswordProviderDescription item : allProviders) {
			// Every provider except the selected one is disabled. With providers A, B and C and B
			// selected, the stored value is "A,C". selectedProvider is non-null here because
			// providerModified is only set together with a non-null selection.
			if (!item.getId().equals(selectedProvider.getId())) {
				disabledModules.add(item.getId());
			}
		}
		// Selector caches are cleared before the new disabled list is written.
		PasswordProviderSelector.getInstance().clearCaches();
		// Now save the preference.
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(PREFERENCES_PLUGIN);
		node.put("org.eclipse.equinox.security.preferences.disabledProviders", disabledModules.toString());
		try {
			node.flush();
		} catch (BackingStoreException e) {}
	}

	private static Set<String> getDisabledModules() {
		// The configuration scope is searched before the default scope, and the empty string is
		// returned when neither has a value.
		IScopeContext[] scopes = new IScopeContext[] {ConfigurationScope.INSTANCE, DefaultScope.INSTANCE};
		String savedValue = Platform.getPreferencesService()
						.getString(PREFERENCES_PLUGIN, "org.eclipse.equinox.security.preferences.disabledProviders", "", scopes);
		return Set.of(savedValue.split(","));
	}

	/**
	 * Decrypts all entries under the current password, switches to a new password and re-encrypts
	 * them, then reports success with the provider name. It returns false when the user aborts or
	 * the switch fails.
	 */
	private boolean changePassword(ISecurePreferences node, String moduleID, String name, Shell shell) {
		ReEncrypter reEncrypter = new ReEncrypter(node, moduleID);
		if (!reEncrypter.decrypt()) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
			messageBox.setText(SecUIMessages.changePasswordWizardTitle);
			messageBox.setMessage(SecUIMessages.wizardDecodeWarning);
			// YES on the decode warning aborts; NO goes on even though some entries could not be
			// decrypted.
			if (messageBox.open() == SWT.YES) {
				return false;
			}
		}
		if (!reEncrypter.switchToNewPassword()) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(SecUIMessages.changePasswordWizardTitle);
			messageBox.setMessage(SecUIMessages.wizardSwitchError);
			messageBox.open();
			return false;
		}
		// Re-encrypts the decrypted entries under the new password.
		reEncrypter.encrypt();
		String msg = NLS.bind(SecUIMessages.passwordChangeDone, name);
		MessageDialog.openInformation(StorageUtils.getShell(), SecUIMessages.generalDialogTitle, msg);
		return true;
	}

	private void setButtonSize(Button button) {
		// Keeps the button at its default size, anchored top-left, without taking extra space.
		GridDataFactory.defaultsFor(button).align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).applyTo(button);
	}

	private void deleteDefaultStorage() {
		URL location = InternalExchangeUtils.defaultStorageLocation();
		// Without a default storage location there is nothing to delete.
		if (location == null) {
			return;
		}
		ISecurePreferences defaultStorage = SecurePreferencesFactory.getDefault();
		defaultStorage.clear();
		defaultStorage.removeNode();
		InternalExchangeUtils.defaultStorageDelete();
		try {
			// The default storage is fetched again after deletion, and the flag is stored
			// unencrypted so it can be read without a password.
			SecurePreferencesFactory.getDefault().putBoolean("passwordWasCleared", true, false);
		} catch (StorageException e) {
			log.error("Error saving password was cleared flag", e);
		}
		// The restart happens even when saving the flag failed, because that error is only logged.
		PlatformUI.getWorkbench().restart();
	}

	/**
	 * Lets static methods that throw DBException be passed as method references to updateProjects.
	 */
	private interface ThrowingConsumer<T, E extends Exception> {
		void accept(T project) throws E;
	}
}
