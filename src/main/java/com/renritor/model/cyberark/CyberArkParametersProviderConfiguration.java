/*
 * Typed view over the generic provider configuration for a secrets server. Each getter and setter
 * reads or writes one named string property, so these values are saved and loaded with the rest of
 * the configuration's properties, and passing null to a string setter removes its property.
 */
package com.renritor.model.cyberark;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;

/**
 * Settings of a CyberArk Conjur server.
 */
public class CyberArkParametersProviderConfiguration extends DBPParametersConfiguration {

    /**
     * Must match the provider id saved with each configuration, because loading picks the
     * configuration class by that id.
     */
    public static final String PROVIDER_ID = "cyberark";

    public CyberArkParametersProviderConfiguration() {
        super(PROVIDER_ID);
    }

    public String getBaseUrl() {
        return getProperty("baseUrl");
    }

    public void setBaseUrl(String baseUrl) {
        setProperty("baseUrl", baseUrl);
    }

    public String getAccount() {
        return getProperty("account");
    }

    public void setAccount(String account) {
        setProperty("account", account);
    }

    public String getUsername() {
        return getProperty("username");
    }

    public void setUsername(String username) {
        setProperty("username", username);
    }

    public String getApiKey() {
        return getProperty("apiKey");
    }

    public void setApiKey(String apiKey) {
        setProperty("apiKey", apiKey);
    }

    public String getPolicyBranch() {
        return getProperty("policyBranch");
    }

    public void setPolicyBranch(String policyBranch) {
        setProperty("policyBranch", policyBranch);
    }

    /**
     * A missing property, or any text other than "true" (case ignored), reads as false, per
     * Boolean.parseBoolean.
     */
    public boolean isTrustCertificate() {
        return Boolean.parseBoolean(getProperty("trustCertificate"));
    }

    public void setTrustCertificate(boolean trustCertificate) {
        setProperty("trustCertificate", String.valueOf(trustCertificate));
    }
}
