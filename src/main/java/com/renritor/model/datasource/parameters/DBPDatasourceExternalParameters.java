/*
 * Mutable pair naming the parameters provider configuration, by its id, that a connection draws
 * its secret from, and the secret's name within it; the data source descriptor saves and restores
 * both fields as properties.
 */
package com.renritor.model.datasource.parameters;

/**
 * The secret a connection takes from a parameters provider configuration.
 */
public class DBPDatasourceExternalParameters {

    private String configurationId;
    private String secretName;

    public DBPDatasourceExternalParameters(String configurationId, String secretName) {
        this.configurationId = configurationId;
        this.secretName = secretName;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public String getSecretName() {
        return secretName;
    }

    public void setSecretName(String secretName) {
        this.secretName = secretName;
    }
}
