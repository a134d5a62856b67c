/*
 * Typed view over the generic provider configuration. Every accessor reads or writes one string
 * property of the base map, so all values, the authentication type and port included, are saved
 * and loaded as text through the registry. Passing null to a string setter removes its property.
 */
package com.renritor.model.vault;

import com.renritor.model.datasource.parameters.DBPParametersConfiguration;

/**
 * Settings of a HashiCorp Vault server and of the way to log in to it.
 */
public class VaultParametersProviderConfiguration extends DBPParametersConfiguration {

    public static final String PROVIDER_ID = "vault";

    /**
     * Each constant carries a display name, but the constant name, not the display name, is what
     * gets stored.
     */
    public enum AuthType {
        TOKEN("Token"),
        USERNAME_PASSWORD("User name and password"),
        JWT("JWT"),
        OAUTH2("OAuth 2");

        /**
         * Enum.name() still returns the constant name, while getName returns this display text.
         */
        private final String name;

        AuthType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Every way to log in is offered on the desktop.
         */
        public boolean canShow() {
            return true;
        }
    }

    public VaultParametersProviderConfiguration() {
        super(PROVIDER_ID);
    }

    public AuthType getAuthType() {
        String type = getProperty("authType");
        // With no stored value the type is TOKEN; a stored value must be a constant name, because
        // valueOf throws IllegalArgumentException for any other text.
        return type == null ? AuthType.TOKEN : AuthType.valueOf(type);
    }

    public void setAuthType(AuthType authType) {
        // Stores authType.name(), the enum's constant name such as USERNAME_PASSWORD, which
        // valueOf in getAuthType reads back.
        setProperty("authType", authType.name());
    }

    public String getVaultUrl() {
        return getProperty("vaultUrl");
    }

    public void setVaultUrl(String vaultUrl) {
        setProperty("vaultUrl", vaultUrl);
    }

    public String getToken() {
        return getProperty("token");
    }

    public void setToken(String token) {
        setProperty("token", token);
    }

    public String getUsername() {
        return getProperty("username");
    }

    public void setUsername(String username) {
        setProperty("username", username);
    }

    public String getPassword() {
        return getProperty("password");
    }

    public void setPassword(String password) {
        setProperty("password", password);
    }

    public String getVaultJwtProviderId() {
        return getProperty("jwtProvider");
    }

    public void setVaultJwtProviderId(String vaultJwtProviderId) {
        setProperty("jwtProvider", vaultJwtProviderId);
    }

    public String getVaultRoleClaim() {
        return getProperty("roleClaim");
    }

    public void setVaultRoleClaim(String vaultRoleClaim) {
        setProperty("roleClaim", vaultRoleClaim);
    }

    public String getSsoAuthEndpointURL() {
        return getProperty("ssoAuthUrl");
    }

    public void setSsoAuthEndpointURL(String ssoAuthEndpointURL) {
        setProperty("ssoAuthUrl", ssoAuthEndpointURL);
    }

    public String getSsoTokenEndpointURL() {
        return getProperty("ssoTokenUrl");
    }

    public void setSsoTokenEndpointURL(String ssoTokenEndpointURL) {
        setProperty("ssoTokenUrl", ssoTokenEndpointURL);
    }

    public String getSsoClientId() {
        return getProperty("ssoClientId");
    }

    public void setSsoClientId(String ssoClientId) {
        setProperty("ssoClientId", ssoClientId);
    }

    public String getSsoClientSecret() {
        return getProperty("ssoClientSecret");
    }

    public void setSsoClientSecret(String ssoClientSecret) {
        setProperty("ssoClientSecret", ssoClientSecret);
    }

    public int getSsoCallbackPort() {
        String port = getProperty("ssoCallbackPort");
        // An unset port reads as 0; a stored non-numeric value makes parseInt throw
        // NumberFormatException.
        return port == null ? 0 : Integer.parseInt(port);
    }

    public void setSsoCallbackPort(int ssoCallbackPort) {
        // Always written as a decimal string, e.g. 8080 becomes "8080", so this setter never
        // removes the property and getSsoCallbackPort parses it back.
        setProperty("ssoCallbackPort", String.valueOf(ssoCallbackPort));
    }
}
