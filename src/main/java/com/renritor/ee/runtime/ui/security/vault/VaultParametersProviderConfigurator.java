/*
 * Builds and drives an SWT form for editing a vault parameters configuration: a server URL, an
 * authentication-type combo and one group of credential fields per type. createControl lays out
 * the widgets once, loadSettings copies a configuration into them, and saveSettings writes them
 * back, so createControl must run before either of them. The combo's current item is mapped back
 * to an AuthType by its name, and that type decides which groups are visible, which fields
 * saveSettings writes and what isComplete demands. The global-configuration checkbox exists only
 * in a distributed application, so loadSettings and saveSettings check it for null before use.
 */
package com.renritor.ee.runtime.ui.security.vault;

import com.renritor.ee.runtime.internal.ui.UiMessages;
import com.renritor.model.vault.VaultParametersProviderConfiguration;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.CompositeFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class VaultParametersProviderConfigurator implements IObjectPropertyConfigurator<VaultParametersProviderConfiguration, VaultParametersProviderConfiguration> {

    /**
     * Bounds of the callback-port spinner, covering the full 16-bit TCP port range; the spinner
     * starts at 0 until loadSettings sets a port.
     */
    private static final int PORT_MAX_VALUE = 65535;
    private static final int PORT_MIN_VALUE = 0;

    /**
     * Holds the display names of the AuthType values whose canShow() is true, in enum order;
     * getSelectedAuthType turns the chosen name back into a constant.
     */
    private Combo authType;

    private Text serverUrl;

    private Text tokenText;

    /**
     * Created only when the application is distributed and null otherwise, which is why
     * loadSettings and saveSettings test it first.
     */
    private Button isGlobal;
    
    private Text jwtText;
    private Text jwtRoleText;

    private Text oauthAuthURLText;

    private Text oauthTokenURLText;

    private Text oauthClientIdText;

    private Text oauthClientSecretText;

    private Text oauthCallbackURLText;

    private Spinner oauthCallbackPortSpinner;

    private Text usernameText;

    private Text passwordText;

    /**
     * Containers shown or hidden as a whole by updateVisibilityOfForm; the JWT group is shared by
     * the JWT and OAUTH2 types.
     */
    private Group tokenGroup;
    private Group passwordGroup;
    private Group jwtGroup;
    private Group oauthGroup;

    @Override
    public void createControl(@NotNull Composite parent, VaultParametersProviderConfiguration object, @NotNull Runnable propertyChangeListener) {
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // A width hint of 50 font heights makes the URL field scale with the parent's font instead
        // of a fixed pixel width.
        gd.widthHint = 50 * UIUtils.getFontHeight(parent);
        // Only the URL and the global flag are taken from the passed object here; the credential
        // fields stay empty until loadSettings fills them.
        serverUrl = UIUtils.createLabelText(parent, UiMessages.vault_server_url_label, CommonUtils.notEmpty(object.getVaultUrl()), SWT.BORDER, gd);
        UIUtils.createControlLabel(parent, UiMessages.vault_auth_type_label);
        Composite authTypeGroup = UIUtils.createComposite(parent, 2);
        authType = new Combo(authTypeGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        authType.setLayoutData(gd);
        for (VaultParametersProviderConfiguration.AuthType type : VaultParametersProviderConfiguration.AuthType.values()) {
            if (type.canShow()) {
                authType.add(type.getName());
            }
        }
        // Preselects the first listed type so that getSelectedAuthType has a selection index to
        // read before the user picks anything.
        authType.select(0);
        authType.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                updateVisibilityOfForm(parent);
            }
        });

        // Each credential group is made to span two columns of the parent layout, so it takes a
        // full row below the label and field pairs.
        tokenGroup = UIUtils.createControlGroup(parent, UiMessages.vault_token_group_label, 2, GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300);
        ((GridData) tokenGroup.getLayoutData()).horizontalSpan = 2;
        tokenText = UIUtils.createLabelText(tokenGroup, UiMessages.vault_token_label, null, SWT.BORDER | SWT.PASSWORD);

        jwtGroup = UIUtils.createControlGroup(parent, UiMessages.vault_jwt_group_label, 2, GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300);
        ((GridData) jwtGroup.getLayoutData()).horizontalSpan = 2;
        jwtText = UIUtils.createLabelText(jwtGroup, UiMessages.vault_jwt_provider_label, null, SWT.BORDER);
        jwtText.setToolTipText(UiMessages.vault_jwt_provider_tooltip);
        jwtRoleText = UIUtils.createLabelText(jwtGroup, UiMessages.vault_jwt_role_label, null, SWT.BORDER);
        jwtRoleText.setToolTipText(UiMessages.vault_jwt_role_tooltip);

        oauthGroup = UIUtils.createControlGroup(parent, UiMessages.vault_oauth_group_label, 2, GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300);
        ((GridData) oauthGroup.getLayoutData()).horizontalSpan = 2;
        oauthAuthURLText = UIUtils.createLabelText(oauthGroup, UiMessages.vault_oauth_auth_url_label, null, SWT.BORDER);
        oauthTokenURLText = UIUtils.createLabelText(oauthGroup, UiMessages.vault_oauth_token_url_label, null, SWT.BORDER);

        UIUtils.createControlLabel(oauthGroup, UiMessages.vault_oauth_callback_port_label);
        // The port spinner and the read-only callback URL share a three-column row inside the
        // OAuth group.
        Composite callbackGroup = CompositeFactory.newComposite(SWT.NONE)
            .layout(GridLayoutFactory.fillDefaults().numColumns(3).create())
            .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
            .create(oauthGroup);
        oauthCallbackPortSpinner = UIUtils.createSpinner(callbackGroup, null, 0, PORT_MIN_VALUE, PORT_MAX_VALUE);
        // Keep the read-only callback URL in sync with the chosen port
        oauthCallbackPortSpinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            oauthCallbackURLText.setText(String.format("http://localhost:%s%s", oauthCallbackPortSpinner.getSelection(), "/callback"));
        }));
        oauthCallbackURLText = UIUtils.createLabelText(callbackGroup, UiMessages.vault_oauth_callback_url_label, null, SWT.BORDER);
        // The URL is derived from the port only; saveSettings stores the spinner value and never
        // reads this text.
        oauthCallbackURLText.setEditable(false);
        oauthClientIdText = UIUtils.createLabelText(oauthGroup, UiMessages.vault_oauth_client_id_label, null, SWT.BORDER);
        oauthClientSecretText = UIUtils.createLabelText(oauthGroup, UiMessages.vault_oauth_client_secret_label, null, SWT.BORDER | SWT.PASSWORD);

        passwordGroup = UIUtils.createControlGroup(parent, UiMessages.vault_password_group_label, 2, GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING, 300);
        ((GridData) passwordGroup.getLayoutData()).horizontalSpan = 2;
        usernameText = UIUtils.createLabelText(passwordGroup, UiMessages.vault_username_label, null, SWT.BORDER);
        passwordText = UIUtils.createLabelText(passwordGroup, UiMessages.vault_password_label, null, SWT.BORDER | SWT.PASSWORD);

        // The checkbox is added only for a distributed application.
        if (DBWorkbench.getPlatform().getApplication().isDistributed()) {
            isGlobal = UIUtils.createCheckbox(parent, "Global Configuration", object.isGlobalConfiguration());
        }

        // Applies the preselected type so that only its groups are visible when the form is first
        // shown.
        updateVisibilityOfForm(parent);
    }

    /**
     * Shows the token group for TOKEN, the username/password group for USERNAME_PASSWORD, the JWT
     * group for JWT and OAUTH2, and the OAuth group for OAUTH2 alone; a null type hides all four.
     * Because hiding groups changes the needed size, the parent is laid out again recursively and
     * the shell is resized to fit.
     */
    private void updateVisibilityOfForm(@NotNull Composite parent) {
        VaultParametersProviderConfiguration.AuthType selectedAuthType = getSelectedAuthType();
        UIUtils.setControlVisible(tokenGroup, VaultParametersProviderConfiguration.AuthType.TOKEN == selectedAuthType);
        UIUtils.setControlVisible(passwordGroup, VaultParametersProviderConfiguration.AuthType.USERNAME_PASSWORD == selectedAuthType);
        UIUtils.setControlVisible(jwtGroup, VaultParametersProviderConfiguration.AuthType.JWT == selectedAuthType || VaultParametersProviderConfiguration.AuthType.OAUTH2 == selectedAuthType);
        UIUtils.setControlVisible(oauthGroup, VaultParametersProviderConfiguration.AuthType.OAUTH2 == selectedAuthType);
        parent.layout(true, true);
        UIUtils.resizeShell(parent.getShell());
    }

    @Override
    public void loadSettings(@NotNull VaultParametersProviderConfiguration vaultParametersProviderConfiguration) {
        serverUrl.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getVaultUrl()));
        tokenText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getToken()));
        if (isGlobal != null) {
            isGlobal.setSelection(vaultParametersProviderConfiguration.isGlobalConfiguration());
        }
        usernameText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getUsername()));
        passwordText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getPassword()));
        jwtText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getVaultJwtProviderId()));
        jwtRoleText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getVaultRoleClaim()));
        oauthAuthURLText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoAuthEndpointURL()));
        oauthTokenURLText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoTokenEndpointURL()));
        oauthClientSecretText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoClientSecret()));
        oauthClientIdText.setText(CommonUtils.notEmpty(vaultParametersProviderConfiguration.getSsoClientId()));
        oauthCallbackPortSpinner.setSelection(vaultParametersProviderConfiguration.getSsoCallbackPort());
        // Programmatic selection does not fire listeners, so refresh the callback URL explicitly
        oauthCallbackPortSpinner.notifyListeners(SWT.Selection, new Event());

        // Selects by matching the stored type's name against the listed items, because the combo
        // holds names only and its indexes need not equal enum ordinals when some types are not
        // shown.
        authType.select(Arrays.asList(authType.getItems()).indexOf(vaultParametersProviderConfiguration.getAuthType().getName()));
        // tokenGroup was created on the composite that createControl received, so its parent is
        // that same container to lay out again.
        updateVisibilityOfForm(tokenGroup.getParent());
    }

    @Override
    public void saveSettings(@NotNull VaultParametersProviderConfiguration vaultParametersProviderConfiguration) {
        vaultParametersProviderConfiguration.setVaultUrl(serverUrl.getText());
        vaultParametersProviderConfiguration.setToken(tokenText.getText());
        if (isGlobal != null) {
            vaultParametersProviderConfiguration.setGlobalConfiguration(isGlobal.getSelection());
        }

        VaultParametersProviderConfiguration.AuthType selectedAuthType = getSelectedAuthType();
        // When no type matches, the common fields above are already written but the auth type and
        // the type-specific credentials stay unchanged.
        if (selectedAuthType == null) {
            return;
        }

        switch (selectedAuthType) {
            case TOKEN -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.TOKEN);
                vaultParametersProviderConfiguration.setToken(tokenText.getText());
            }
            case USERNAME_PASSWORD -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.USERNAME_PASSWORD);
                vaultParametersProviderConfiguration.setUsername(usernameText.getText());
                vaultParametersProviderConfiguration.setPassword(passwordText.getText());
            }
            case JWT -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.JWT);
                vaultParametersProviderConfiguration.setVaultJwtProviderId(jwtText.getText());
                vaultParametersProviderConfiguration.setVaultRoleClaim(jwtRoleText.getText());
            }
            // OAUTH2 also stores the JWT provider and role, matching the JWT group being visible
            // for this type; the port comes from the spinner, while the callback URL text is not
            // stored.
            case OAUTH2 -> {
                vaultParametersProviderConfiguration.setAuthType(VaultParametersProviderConfiguration.AuthType.OAUTH2);
                vaultParametersProviderConfiguration.setVaultJwtProviderId(jwtText.getText());
                vaultParametersProviderConfiguration.setVaultRoleClaim(jwtRoleText.getText());
                vaultParametersProviderConfiguration.setSsoAuthEndpointURL(oauthAuthURLText.getText());
                vaultParametersProviderConfiguration.setSsoTokenEndpointURL(oauthTokenURLText.getText());
                vaultParametersProviderConfiguration.setSsoClientId(oauthClientIdText.getText());
                vaultParametersProviderConfiguration.setSsoClientSecret(oauthClientSecretText.getText());
                vaultParametersProviderConfiguration.setSsoCallbackPort(oauthCallbackPortSpinner.getSelection());
            }
        }
    }

    @Nullable
    private VaultParametersProviderConfiguration.AuthType getSelectedAuthType() {
        // Expects the combo to have a selection, which createControl sets to index 0. The chosen
        // name is compared against every enum value, including types not listed in the combo.
        String selectedAuthType = authType.getItems()[authType.getSelectionIndex()];
        for (VaultParametersProviderConfiguration.AuthType type : VaultParametersProviderConfiguration.AuthType.values()) {
            if (Objects.equals(selectedAuthType, type.getName())) {
                return type;
            }
        }
        // Reached when the selected name matches no AuthType name; callers treat null as no usable
        // type.
        return null;
    }

    @Override
    public void resetSettings(@NotNull VaultParametersProviderConfiguration vaultParametersProviderConfiguration) {

    }

    @Override
    public boolean isComplete() {
        VaultParametersProviderConfiguration.AuthType selectedAuthType = getSelectedAuthType();
        if (selectedAuthType == null) {
            return false;
        }
        if (!CommonUtils.isNotEmpty(serverUrl.getText())) {
            return false;
        }
        return switch (selectedAuthType) {
            case TOKEN -> CommonUtils.isNotEmpty(tokenText.getText());
            case USERNAME_PASSWORD -> CommonUtils.isNotEmpty(usernameText.getText()) && CommonUtils.isNotEmpty(passwordText.getText());
            case JWT -> CommonUtils.isNotEmpty(jwtText.getText());
            case OAUTH2 ->
                CommonUtils.isNotEmpty(oauthAuthURLText.getText()) &&
                    CommonUtils.isNotEmpty(jwtText.getText()) &&
                    CommonUtils.isNotEmpty(oauthClientIdText.getText()) &&
                    CommonUtils.isNotEmpty(oauthTokenURLText.getText());
        };
    }
}
