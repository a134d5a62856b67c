/*
 * Keeps the fixed list of registered providers and the mutable list of named configurations,
 * persisted as a properties file in the workspace metadata folder. The single instance loads the
 * file when it is first created, and each add, update or delete rewrites the whole file from
 * memory. On load, the provider id stored with each configuration selects the provider whose
 * factory makes the typed configuration. The configuration's properties are then copied in from
 * the keys under its prefix.
 */
package com.renritor.model.datasource.parameters.registry;

import com.renritor.model.cyberark.CyberArkParametersProviderConfiguration;
import com.renritor.model.datasource.parameters.DBPParametersConfiguration;
import com.renritor.model.datasource.parameters.DBPParametersProvider;
import com.renritor.model.vault.VaultParametersProviderConfiguration;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The secret parameters providers and their configurations, which are saved in the workspace.
 */
public class DBPParametersProviderRegistry {

    /**
     * Resolved against the metadata folder in getInstance; the package-private constructor accepts
     * any path.
     */
    private static final String CONFIG_FILE = "secret-providers.properties";
    private static DBPParametersProviderRegistry instance;

    private final List<DBPParametersProviderDescriptor> descriptors = List.of(
        new DBPParametersProviderDescriptor(VaultParametersProviderConfiguration.PROVIDER_ID, "HashiCorp Vault",
            new DBPParametersProvider(VaultParametersProviderConfiguration::new)),
        new DBPParametersProviderDescriptor(CyberArkParametersProviderConfiguration.PROVIDER_ID, "CyberArk Conjur",
            new DBPParametersProvider(CyberArkParametersProviderConfiguration::new)));
    /**
     * Returned as-is by getAllConfigurations; only the add, update and delete methods here write
     * the file.
     */
    private final List<DBPParametersConfiguration> configurations = new ArrayList<>();
    private final Path configFile;

    /**
     * Created lazily under the class lock, so the first call is the one that reads the
     * configuration file.
     */
    public static synchronized DBPParametersProviderRegistry getInstance() {
        if (instance == null) {
            instance = new DBPParametersProviderRegistry(GeneralUtils.getMetadataFolder().resolve(CONFIG_FILE));
        }
        return instance;
    }

    DBPParametersProviderRegistry(Path configFile) {
        this.configFile = configFile;
        // Because loading happens in the constructor, an unreadable file makes creating the
        // registry throw IllegalStateException.
        loadConfigurations();
    }

    public List<DBPParametersProviderDescriptor> getAllDescriptors() {
        return descriptors;
    }

    @Nullable
    public DBPParametersProviderDescriptor getProviderOrNull(String providerId) {
        for (DBPParametersProviderDescriptor descriptor : descriptors) {
            if (descriptor.getId().equals(providerId)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Unlike getProviderOrNull, this treats an unknown id as an error.
     */
    public DBPParametersProviderDescriptor getProviderDescriptor(String providerId) throws DBException {
        DBPParametersProviderDescriptor descriptor = getProviderOrNull(providerId);
        if (descriptor == null) {
            throw new DBException("Secret parameters provider '" + providerId + "' not found");
        }
        return descriptor;
    }

    public List<DBPParametersConfiguration> getAllConfigurations() {
        return configurations;
    }

    public DBPParametersConfiguration getProviderConfiguration(String configurationId) throws DBCException {
        for (DBPParametersConfiguration configuration : configurations) {
            // The stored id is the receiver of equals, so every configuration in the list must
            // have a non-null id.
            if (configuration.getConfigurationId().equals(configurationId)) {
                return configuration;
            }
        }
        throw new DBCException("Secret parameters configuration '" + configurationId + "' not found");
    }

    /**
     * A configuration whose id is known replaces the old one in its place; a new one is appended.
     */
    public void addOrUpdateConfiguration(DBPParametersConfiguration configuration) throws DBException {
        String id = configuration.getConfigurationId();
        // Checking first lets an update keep the configuration's position in the list; replaceAll
        // swaps every entry that has that id.
        if (configurations.stream().anyMatch(c -> c.getConfigurationId().equals(id))) {
            configurations.replaceAll(c -> c.getConfigurationId().equals(id) ? configuration : c);
        } else {
            configurations.add(configuration);
        }
        saveConfigurations();
    }

    public void deleteConfiguration(String configurationId) throws DBException {
        // getProviderConfiguration throws for an unknown id, so in that case nothing is removed or
        // saved.
        configurations.remove(getProviderConfiguration(configurationId));
        saveConfigurations();
    }

    private void saveConfigurations() throws DBException {
        Properties props = new Properties();
        List<String> ids = new ArrayList<>();
        for (DBPParametersConfiguration configuration : configurations) {
            // Example: a configuration with id abc gets the keys cfg.abc.provider, cfg.abc.name
            // and cfg.abc.prop.<name> for each property.
            String prefix = "cfg." + configuration.getConfigurationId() + ".";
            ids.add(configuration.getConfigurationId());
            props.setProperty(prefix + "provider", configuration.getProviderId());
            props.setProperty(prefix + "name", configuration.getConfigurationName());
            for (Map.Entry<String, String> property : configuration.getProperties().entrySet()) {
                props.setProperty(prefix + "prop." + property.getKey(), property.getValue());
            }
        }
        // Loading iterates this comma-separated id list, so a cfg. key whose id is not listed is
        // ignored.
        props.setProperty("configurations", String.join(",", ids));
        try {
            Files.createDirectories(configFile.getParent());
            try (OutputStream out = Files.newOutputStream(configFile)) {
                props.store(out, null);
            }
        } catch (IOException e) {
            throw new DBException("Error saving secret parameters configurations", e);
        }
    }

    /**
     * A configuration of a provider that is not registered is kept with its provider id, so that
     * it is still listed.
     */
    private void loadConfigurations() {
        // With no file, the registry starts with no configurations.
        if (!Files.exists(configFile)) {
            return;
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(configFile)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + configFile, e);
        }
        // Splitting an absent list gives a single empty id, which is skipped, as are empty items
        // between doubled commas.
        for (String id : props.getProperty("configurations", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            String prefix = "cfg." + id + ".";
            String providerId = props.getProperty(prefix + "provider");
            DBPParametersProviderDescriptor descriptor = getProviderOrNull(providerId);
            DBPParametersConfiguration configuration = descriptor == null
                ? new DBPParametersConfiguration(providerId) : descriptor.getInstance().createDefaultConfiguration();
            configuration.setConfigurationId(id);
            configuration.setConfigurationName(props.getProperty(prefix + "name"));
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith(prefix + "prop.")) {
                    // Adding 5 to the prefix length skips the prefix and the five characters of
                    // prop.; e.g. key cfg.abc.prop.token with prefix cfg.abc. gives token.
                    configuration.getProperties().put(key.substring(prefix.length() + 5), props.getProperty(key));
                }
            }
            configurations.add(configuration);
        }
    }
}
