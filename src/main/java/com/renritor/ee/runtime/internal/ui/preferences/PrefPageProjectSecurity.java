/*
 * Property and preference page that lets the user set or clear a project password and switch
 * configuration encryption for one Eclipse project. setElement resolves the IProject, and
 * createPreferenceContent builds the buttons and checkbox, then calls performDefaults to load the
 * current project properties into them. The button handlers only record intent in fields
 * (projectPassword, passwordChanged, stateClearProjectPassword). performOk compares those with
 * lastSavedPassword and lastEncryptProject, asks for confirmation, applies the password, resolves
 * or persists secrets, writes the project properties and flushes the data source registry. Project
 * metadata is looked up from the desktop workspace on each use, and a project the workspace does
 * not know raises IllegalStateException.
 */
package com.renritor.ee.runtime.internal.ui.preferences;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ee.runtime.internal.ui.UiMessages;
import com.renritor.ee.runtime.ui.security.EnterPasswordDialog;
import com.renritor.ee.runtime.ui.security.NewPasswordDialog;
import com.renritor.model.DBPProjectAdvanced;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.rcp.RCPProject;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.runtime.DBInterruptedException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.utils.CommonUtils;

public class PrefPageProjectSecurity extends AbstractPrefPage implements IWorkbenchPreferencePage, IWorkbenchPropertyPage {

    /**
     * Value projectPassword holds while the project keeps a password this page has not replaced;
     * performOk does not pass it to setProjectPassword.
     */
    private static final String DUMMY_PASSWORD = "dummypassword";
    /**
     * A single NUL character used as the first value of lastSavedPassword, so the first comparison
     * in performOk sees any entered password, or null, as different.
     */
    private static final String BAD_PASSWORD = String.valueOf((char) 0);

    private IProject project;
    private DBPProject dbProject;
    private Button encryptConfiguration;
    /**
     * Pending password: DUMMY_PASSWORD when unchanged, null after Clear, otherwise whatever
     * NewPasswordDialog returned.
     */
    private String projectPassword = DUMMY_PASSWORD;
    /**
     * Value applied by the last OK; an equal pending value is not applied again.
     */
    private String lastSavedPassword = BAD_PASSWORD;
    /**
     * secureProject as last loaded or saved; the checkbox is compared with it to detect a change.
     */
    private boolean lastEncryptProject;
    /**
     * Raised by Set (after validation) or Clear; performOk only looks at the password when it is
     * true.
     */
    private boolean passwordChanged = false;
    private Button clearProjectPasswordButton;
    private Button setProjectPasswordButton;
    private Control passwordChangedNotice;
    /**
     * Set by Clear; together with a cancelled password prompt it makes performOk reset the
     * password through UIServiceSecurity instead of writing properties.
     */
    private boolean stateClearProjectPassword;

    public PrefPageProjectSecurity() {
        setDescription("Project security settings");
    }

    private DBPProject getProjectMetadata() {
        DBPProject projectMeta = DBPPlatformDesktop.getInstance().getWorkspace().getProject(project);
        if (projectMeta == null) {
            throw new IllegalStateException("Project '" + project.getName() + "' metadata not found");
        }
        return projectMeta;
    }

    public void init(IWorkbench workbench) {

    }

    @NotNull
    protected Control createPreferenceContent(@NotNull Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Group projectPasswordGroup = UIUtils.createControlGroup(composite, UiMessages.pref_page_project_security_project_password_label, 1, SWT.NONE, 0);
        UIUtils.createInfoLabel(projectPasswordGroup, UiMessages.pref_page_project_security_project_password_details);
        Composite buttonsPanel = UIUtils.createComposite(projectPasswordGroup, 3);
        setProjectPasswordButton = UIUtils.createDialogButton(buttonsPanel, UiMessages.pref_page_project_security_project_password_set_label, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new password can be entered only after the current one is validated;
                // passwordChanged is raised even if the new-password dialog returns nothing.
                if (validateCurrentPassword()) {
                    setProjectPassword();
                    passwordChanged = true;
                    setValid(true);
                }
            }
        });
        clearProjectPasswordButton = UIUtils.createDialogButton(buttonsPanel, UiMessages.pref_page_project_security_project_password_clear_label, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (UIUtils.confirmAction(getShell(), UiMessages.pref_page_project_security_project_password_confirm_clear_title, UiMessages.pref_page_project_security_project_password_confirm_clear_label)) {
                    passwordChanged = true;
                    stateClearProjectPassword = true;
                    // null marks the clear request; performOk treats an empty value as removing
                    // the password.
                    projectPassword = null;
                }
            }
        });
        passwordChangedNotice = UIUtils.createWarningLabel(
            buttonsPanel,
            UiMessages.pref_page_project_security_project_password_changed_label,
            SWT.NONE,
            1);
        // Hidden until a non-empty new password is entered; performOk hides it again.
        passwordChangedNotice.setVisible(false);

        Group encryptConfig = UIUtils.createControlGroup(composite, UiMessages.pref_page_project_security_project_password_configuration_encrypt_label, 1, SWT.NONE, 0);
        UIUtils.createInfoLabel(encryptConfig, UiMessages.pref_page_project_security_project_password_configuration_encrypt_details);
        encryptConfiguration = UIUtils.createCheckbox(
            encryptConfig,
            UiMessages.pref_page_project_security_project_password_configuration_encrypt_label,
            UiMessages.pref_page_project_security_project_password_configuration_encrypt_tooltip,
            false,
            1);

        // Loads the current properties into the controls just created; it has to come after them
        // because it selects and enables them.
        performDefaults();

        return composite;
    }

    @Deprecated
    private void recoverCurrentPassword() {
        EnterPasswordDialog.recoverPassword();
    }

    private boolean validateCurrentPassword() {
        dbProject = getProjectMetadata();
        UIServiceSecurity serviceSecurity = DBWorkbench.getService(UIServiceSecurity.class);
        if (serviceSecurity != null) {
            // The service's verdict decides; without the service an error box is shown and the Set
            // handler stops.
            return serviceSecurity.validatePassword(
                dbProject,
                UiMessages.pref_page_project_security_project_password_validation_title,
                NLS.bind(UiMessages.pref_page_project_security_project_password_validation_message, dbProject.getDisplayName()), false);
        } else {
            UIUtils.showMessageBox(
                PrefPageProjectSecurity.this.getShell(),
                UiMessages.pref_page_project_security_project_password_validation_service_error_title,
                UiMessages.pref_page_project_security_project_password_validation_service_error_message,
                SWT.ICON_ERROR);
            return false;
        }
    }

    private void setProjectPassword() {
        projectPassword = NewPasswordDialog.getNewPassword(getShell(), "Set project password", null, null);
        // The notice is shown only for a non-empty result, but projectPassword is replaced either
        // way.
        if (!passwordChangedNotice.isVisible() && CommonUtils.isNotEmpty(projectPassword)) {
            passwordChangedNotice.setVisible(true);
        }
    }

    @Override
    protected void performDefaults() {
        dbProject = getProjectMetadata();
        dbProject.ensureOpen();
        // usePasswordManagement is true while the registry is fetched and reset to false once a
        // registry is obtained; with no registry the page shows an error, becomes invalid and
        // disables both password buttons.
        dbProject.setProjectProperty("usePasswordManagement", true);
        DBPDataSourceRegistry dataSourceRegistry = dbProject.getDataSourceRegistry();
        if (dataSourceRegistry == null) {
            setErrorMessage(UiMessages.pref_page_project_security_project_password_datasource_not_loaded_error);
            setValid(false);
            setProjectPasswordButton.setEnabled(false);
            clearProjectPasswordButton.setEnabled(false);
            return;
        }
        dbProject.setProjectProperty("usePasswordManagement", false);

        lastEncryptProject = CommonUtils.toBoolean(dbProject.getProjectProperty("secureProject"));
        encryptConfiguration.setSelection(lastEncryptProject);

        boolean usePassword = CommonUtils.toBoolean(dbProject.getProjectProperty("useProjectPassword"));
        // Exactly one of Set and Clear is enabled: Clear when a password is in use, Set otherwise.
        clearProjectPasswordButton.setEnabled(usePassword);
        setProjectPasswordButton.setEnabled(!usePassword);
        if (usePassword) {
            // The current password is not read back; keeping the marker means performOk sees no
            // new password unless Set or Clear is used.
            projectPassword = DUMMY_PASSWORD;
        }

        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        final DBPProject projectMetadata = getProjectMetadata();

        DBPDataSourceRegistry dataSourceRegistry = projectMetadata.getDataSourceRegistry();
        boolean configChanged = false;
        boolean requireRefreshConfig = false;
        boolean passwordEnterCancelled = false;

        // Current state from the project, used to pick the confirmation message and as the default
        // for newUsePassword.
        boolean oldUsePassword = CommonUtils.toBoolean(projectMetadata.getProjectProperty("useProjectPassword"));
        // Tri-state value: null means the password was cleared, and it is written back as-is. It
        // also selects persistSecrets over resolveSecrets below.
        Boolean newUsePassword = oldUsePassword;
        // Runs only after Set or Clear and when the pending value differs from the one last
        // applied; e.g. after Set with "abc", the first OK applies it and stores "abc" in
        // lastSavedPassword, so a second OK skips this block.
        if (passwordChanged && !CommonUtils.equalObjects(projectPassword, lastSavedPassword)) {
            // Removing the password needs confirmation only if one was in use; declining returns
            // false and keeps the page open, and confirming asks for a later config refresh.
            if (CommonUtils.isEmpty(projectPassword)) {
                if (oldUsePassword) {
                    if (!UIUtils.confirmAction(getShell(),
                        UiMessages.pref_page_project_security_project_password_remove_confirm_title,
                        NLS.bind(UiMessages.pref_page_project_security_project_password_remove_confirm_message, projectMetadata.getName()),
                        DBIcon.STATUS_WARNING))
                    {
                        return false;
                    }
                    requireRefreshConfig = true;
                }
                newUsePassword = false;
            } else if (!projectPassword.equals(DUMMY_PASSWORD)) {
                if (oldUsePassword) {
                    if (!UIUtils.confirmAction(getShell(),
                        UiMessages.pref_page_project_security_project_password_change_confirm_title,
                        NLS.bind(UiMessages.pref_page_project_security_project_password_change_confirm_message, projectMetadata.getName())))
                    {
                        return false;
                    }
                } else {
                    if (!UIUtils.confirmAction(getShell(),
                        UiMessages.pref_page_project_security_project_password_set_confirm_title,
                        NLS.bind(UiMessages.pref_page_project_security_project_password_set_confirm_message, projectMetadata.getName()),
                        DBIcon.STATUS_WARNING))
                    {
                        return false;
                    }
                }
            }
            // Set project password
            if (!DUMMY_PASSWORD.equals(projectPassword)) {
                if (projectMetadata instanceof DBPProjectAdvanced) {
                    ((DBPProjectAdvanced) projectMetadata).setProjectPassword(projectPassword);
                }
                if (projectPassword == null) {
                    newUsePassword = null;
                } else {
                    newUsePassword = true;
                }
            }
            lastSavedPassword = projectPassword;

            configChanged = true;
        }
        boolean encryptProject = encryptConfiguration.getSelection();
        // Toggling the encryption checkbox alone is enough to save the configuration.
        if (lastEncryptProject != encryptProject) {
            configChanged = true;
        }
        // After a password was set and the project uses secret storage, the registry's secrets are
        // resolved through the project's secret controller; after a clear (null) with secure
        // preferences on, they are persisted instead. Errors are shown but do not stop OK.
        if (newUsePassword != null && newUsePassword && projectMetadata.isUseSecretStorage()) {
            try {
                DBSSecretController secretController = DBSSecretController.getProjectSecretController(getProjectMetadata());
                dataSourceRegistry.resolveSecrets(secretController);
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(
                    UiMessages.pref_page_project_security_project_password_resolve_error_title,
                    UiMessages.pref_page_project_security_project_password_resolve_error_message,
                    e);
            }
        } else if (newUsePassword == null && DBeaverEnterprisePreferences.useSecurePreferences()) {
            try {
                DBSSecretController secretController = DBSSecretController.getProjectSecretController(getProjectMetadata());
                dataSourceRegistry.persistSecrets(secretController);
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(
                    UiMessages.pref_page_project_security_project_password_resolve_error_title,
                    UiMessages.pref_page_project_security_project_password_resolve_error_message,
                    e);
            }
        }
        if (configChanged) {
            // The registry's last error decides the outcome: an interrupted password prompt counts
            // as cancellation, and any other error is shown and makes OK return false.
            Throwable lastLoadError = dataSourceRegistry.getLastError();
            if (lastLoadError instanceof DBInterruptedException) {
                passwordEnterCancelled = true;
            } else if (lastLoadError != null) {
                DBWorkbench.getPlatformUI().showError(
                    UiMessages.pref_page_project_security_project_password_resolve_error_title,
                    UiMessages.pref_page_project_security_project_password_resolve_error_details,
                    lastLoadError);
                return false;
            }

            // Clear followed by a cancelled prompt resets the password through the security
            // service, when one is registered, and skips writing properties and flushing.
            if (stateClearProjectPassword && passwordEnterCancelled) {
                // Clear password from the project
                UIServiceSecurity serviceSecurity = DBWorkbench.getService(UIServiceSecurity.class);
                if (serviceSecurity != null) {
                    try {
                        serviceSecurity.resetProjectPassword(projectMetadata);
                    } catch (DBException e) {
                        DBWorkbench.getPlatformUI().showError(
                            UiMessages.pref_page_project_security_project_password_resolve_error_title,
                            e.getMessage(),
                            e);
                    }
                }
            } else {
                // Writes the tri-state value as-is; secureProject is rewritten only when the
                // checkbox differs from the loaded value, and flushConfig saves the registry.
                projectMetadata.setProjectProperty("useProjectPassword", newUsePassword);
                if (lastEncryptProject != encryptProject) {
                    projectMetadata.setProjectProperty("secureProject", encryptProject);
                    lastEncryptProject = encryptProject;
                }
                dataSourceRegistry.flushConfig();
            }

            // Only after a confirmed removal of an existing password, a cancelled prompt and a
            // project that is not encrypted is the configuration reloaded.
            if (requireRefreshConfig && passwordEnterCancelled && !projectMetadata.isEncryptedProject()) {
                // Refresh config
                projectMetadata.getDataSourceRegistry().refreshConfig();
            }
        }

        passwordChangedNotice.setVisible(false);
        return super.performOk();
    }

    public IAdaptable getElement() {
        return project;
    }

    public void setElement(IAdaptable element) {
        // Accepts a project directly, a navigator node owned by an RCPProject, or any element
        // adaptable to IProject; other elements leave whatever the adapter lookup returns.
        if (element instanceof IProject) {
            project = (IProject) element;
        } else if (element instanceof DBNNode && ((DBNNode)element).getOwnerProject() instanceof RCPProject) {
            RCPProject rcpProject = (RCPProject) ((DBNNode)element).getOwnerProject();
            project = rcpProject.getEclipseProject();
        } else {
            project = DBUtils.getAdapter(IProject.class, element);
        }
    }
}
