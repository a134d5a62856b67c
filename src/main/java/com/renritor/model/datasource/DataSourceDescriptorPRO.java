/*
 * Adds to the platform data source descriptor an optional reference to a secret held by a
 * parameters provider configuration. The reference is written and read alongside the descriptor's
 * own properties under the same key prefix, as two keys: the configuration id and the secret name.
 */
package com.renritor.model.datasource;

import com.renritor.model.datasource.parameters.DBPDatasourceExternalParameters;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

import java.util.Properties;

/**
 * A connection that may take its secret from a secret parameters provider.
 */
public class DataSourceDescriptorPRO extends DataSourceDescriptor {

    @Nullable
    private DBPDatasourceExternalParameters externalParametersConfig;

    public DataSourceDescriptorPRO(DBPDataSourceRegistry registry, String id, String name) {
        super(registry, id, name);
    }

    @Nullable
    public DBPDatasourceExternalParameters getExternalParametersConfig() {
        return externalParametersConfig;
    }

    public void setExternalParametersConfig(@Nullable DBPDatasourceExternalParameters externalParametersConfig) {
        this.externalParametersConfig = externalParametersConfig;
    }

    @Override
    public void saveTo(Properties props, String prefix, boolean withCredentials) {
        super.saveTo(props, prefix, withCredentials);
        // With no reference, nothing extra is written, which loadFrom reads back as null.
        if (externalParametersConfig != null) {
            putIfSet(props, prefix + "external.configuration", externalParametersConfig.getConfigurationId());
            putIfSet(props, prefix + "external.secret", externalParametersConfig.getSecretName());
        }
    }

    @Override
    public void loadFrom(Properties props, String prefix) {
        super.loadFrom(props, prefix);
        String configurationId = props.getProperty(prefix + "external.configuration");
        // The configuration id alone decides whether a reference exists; a missing secret name
        // still yields a reference whose name is null.
        externalParametersConfig = configurationId == null ? null
            : new DBPDatasourceExternalParameters(configurationId, props.getProperty(prefix + "external.secret"));
    }
}
