package com.renritor.model.datasource.parameters;

import org.jkiss.dbeaver.model.auth.SMSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * A secret parameters provider: makes its configurations and holds the credentials its sessions
 * obtained with them.
 */
public class DBPParametersProvider {

    private final Supplier<DBPParametersConfiguration> configurationFactory;
    private final Map<String, Object> sessionCredentials = new ConcurrentHashMap<>();

    public DBPParametersProvider(Supplier<DBPParametersConfiguration> configurationFactory) {
        this.configurationFactory = configurationFactory;
    }

    public DBPParametersConfiguration createDefaultConfiguration() {
        return configurationFactory.get();
    }

    /**
     * Drops the credentials the session obtained with the configuration, so they are asked for
     * again with its new settings.
     */
    public void invalidateCredentials(SMSession session, DBPParametersConfiguration configuration) {
        sessionCredentials.remove(session.getUserName() + "/" + configuration.getConfigurationId());
    }
}
