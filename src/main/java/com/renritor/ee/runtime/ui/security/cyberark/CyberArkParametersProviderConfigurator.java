/*
 * Builds an SWT form for a CyberArk parameters provider configuration and copies values between
 * the form and a configuration object. createControl must run before loadSettings, saveSettings or
 * isComplete, because those methods use the text fields it creates. The global-configuration
 * checkbox is created only when the application is distributed. Otherwise it stays null, and load
 * and save skip it, leaving that flag in the configuration unchanged. Null strings from the
 * configuration are shown as empty text.
 */
package com.renritor.ee.runtime.ui.security.cyberark;

import com.renritor.ee.runtime.internal.ui.UiMessages;
import com.renritor.model.cyberark.CyberArkParametersProviderConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class CyberArkParametersProviderConfigurator implements IObjectPropertyConfigurator<CyberArkParametersProviderConfiguration, CyberArkParametersProviderConfiguration> {
    private Text serverUrlText;
    private Text accountText;
    private Text usernameText;
    private Text apiKeyText;
    private Text policyBranchText;
    private Button trustCert;
    /**
     * Stays null unless the platform application is distributed; every use checks for null first.
     */
    private Button isGlobalCheckbox;

    @Override
    public void createControl(@NotNull Composite parent, CyberArkParametersProviderConfiguration object, @NotNull Runnable propertyChangeListener) {
        serverUrlText = UIUtils.createLabelText(parent, UiMessages.cyberark_server_url_label, CommonUtils.notEmpty(object.getBaseUrl()), SWT.BORDER);
        accountText = UIUtils.createLabelText(parent, UiMessages.cyberark_account_label, CommonUtils.notEmpty(object.getAccount()), SWT.BORDER);
        usernameText = UIUtils.createLabelText(parent, UiMessages.cyberark_username_label, CommonUtils.notEmpty(object.getUsername()), SWT.BORDER);
        // SWT.PASSWORD masks the API key as it is typed.
        apiKeyText = UIUtils.createLabelText(parent, UiMessages.cyberark_api_key_label, CommonUtils.notEmpty(object.getApiKey()), SWT.BORDER | SWT.PASSWORD);
        policyBranchText = UIUtils.createLabelText(parent, UiMessages.cyberark_policy_branch_label, CommonUtils.notEmpty(object.getPolicyBranch()), SWT.BORDER);
        trustCert = UIUtils.createCheckbox(parent, UiMessages.cyberark_trust_certificate_label, object.isTrustCertificate());
        if (DBWorkbench.getPlatform().getApplication().isDistributed()) {
            isGlobalCheckbox = UIUtils.createCheckbox(parent, UiMessages.cyberark_global_configuration_label, object.isGlobalConfiguration());
        }
    }

    @Override
    public void loadSettings(@NotNull CyberArkParametersProviderConfiguration config) {
        serverUrlText.setText(CommonUtils.notEmpty(config.getBaseUrl()));
        accountText.setText(CommonUtils.notEmpty(config.getAccount()));
        usernameText.setText(CommonUtils.notEmpty(config.getUsername()));
        apiKeyText.setText(CommonUtils.notEmpty(config.getApiKey()));
        policyBranchText.setText(CommonUtils.notEmpty(config.getPolicyBranch()));
        trustCert.setSelection(config.isTrustCertificate());
        if (isGlobalCheckbox != null) {
            isGlobalCheckbox.setSelection(config.isGlobalConfiguration());
        }
    }

    @Override
    public void saveSettings(@NotNull CyberArkParametersProviderConfiguration config) {
        // Text is stored exactly as typed, so an empty field saves an empty string, not null.
        config.setBaseUrl(serverUrlText.getText());
        config.setAccount(accountText.getText());
        config.setUsername(usernameText.getText());
        config.setApiKey(apiKeyText.getText());
        config.setPolicyBranch(policyBranchText.getText());
        config.setTrustCertificate(trustCert.getSelection());
        if (isGlobalCheckbox != null) {
            config.setGlobalConfiguration(isGlobalCheckbox.getSelection());
        }
    }

    @Override
    public void resetSettings(@NotNull CyberArkParametersProviderConfiguration config) {

    }

    @Override
    public boolean isComplete() {
        // All five text fields must be non-empty, while the two checkboxes do not count. For
        // example, if the URL, account, username and API key are filled but the policy branch is
        // blank, the result is false.
        if (CommonUtils.isNotEmpty(serverUrlText.getText()) &&
            CommonUtils.isNotEmpty(accountText.getText()) &&
            CommonUtils.isNotEmpty(usernameText.getText()) &&
            CommonUtils.isNotEmpty(apiKeyText.getText()) &&
            CommonUtils.isNotEmpty(policyBranchText.getText())) {
            return true;
        }
        return false;
    }
}
