/*
 * Stand-in for the host platform's connection registry of a project: its connections, saved to
 * a properties file in the project, each with the class that stores it.
 */
package org.jkiss.dbeaver.model.app;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Keeps its connections in a list and in the properties file it is given, and loads them in the
 * constructor; the platform's DBPDataSourceRegistry is an interface, while this stub is a concrete
 * class.
 */
public class DBPDataSourceRegistry {

    /**
     * Platform preference that keeps credentials in the secret storage instead of the file.
     */
    public static final String PREF_SECURE_PASSWORD_STORAGE = "security.secure.password.storage";

    private final DBPProject project;
    private final Path configFile;
    private final List<DataSourceDescriptor> dataSources = new ArrayList<>();
    @Nullable
    private Throwable lastError;

    public DBPDataSourceRegistry(DBPProject project, Path configFile) {
        this.project = project;
        this.configFile = configFile;
        refreshConfig();
    }

    @Nullable
    public DataSourceDescriptor getDataSource(String id) {
        for (DataSourceDescriptor dataSource : dataSources) {
            if (dataSource.getId().equals(id)) {
                return dataSource;
            }
        }
        return null;
    }

    public void addDataSource(DataSourceDescriptor dataSource) {
        dataSources.add(dataSource);
    }

    /**
     * The error of the last load or save, null after one that succeeded.
     */
    @Nullable
    public Throwable getLastError() {
        return lastError;
    }

    /**
     * Reads the connections' credentials from the secret store.
     */
    public void resolveSecrets(DBSSecretController controller) throws DBException {
        for (DataSourceDescriptor dataSource : dataSources) {
            String user = controller.getPrivateSecretValue(dataSource.getId() + "/user");
            String password = controller.getPrivateSecretValue(dataSource.getId() + "/password");
            if (user != null || password != null) {
                dataSource.getConnectionConfiguration().setUserName(user);
                dataSource.getConnectionConfiguration().setUserPassword(password);
            }
        }
    }

    /**
     * Writes the connections' credentials to the secret store.
     */
    public void persistSecrets(DBSSecretController controller) throws DBException {
        for (DataSourceDescriptor dataSource : dataSources) {
            controller.setPrivateSecretValue(dataSource.getId() + "/user", dataSource.getConnectionConfiguration().getUserName());
            controller.setPrivateSecretValue(dataSource.getId() + "/password", dataSource.getConnectionConfiguration().getUserPassword());
        }
    }

    public void flushConfig() {
        boolean withCredentials = !project.isUseSecretStorage();
        Properties props = new Properties();
        List<String> ids = new ArrayList<>();
        for (DataSourceDescriptor dataSource : dataSources) {
            ids.add(dataSource.getId());
            String prefix = "ds." + dataSource.getId() + ".";
            props.setProperty(prefix + "class", dataSource.getClass().getName());
            props.setProperty(prefix + "name", dataSource.getName());
            dataSource.saveTo(props, prefix, withCredentials);
        }
        props.setProperty("datasources", String.join(",", ids));
        try {
            Files.createDirectories(configFile.getParent());
            try (OutputStream out = Files.newOutputStream(configFile)) {
                props.store(out, null);
            }
            lastError = null;
        } catch (Exception e) {
            lastError = e;
        }
    }

    /**
     * Reloads the connections from the file.
     */
    public void refreshConfig() {
        dataSources.clear();
        if (!Files.exists(configFile)) {
            return;
        }
        try (InputStream in = Files.newInputStream(configFile)) {
            Properties props = new Properties();
            props.load(in);
            for (String id : props.getProperty("datasources", "").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                String prefix = "ds." + id + ".";
                DataSourceDescriptor dataSource = (DataSourceDescriptor) Class.forName(props.getProperty(prefix + "class"))
                    .getConstructor(DBPDataSourceRegistry.class, String.class, String.class)
                    .newInstance(this, id, props.getProperty(prefix + "name"));
                dataSource.loadFrom(props, prefix);
                dataSources.add(dataSource);
            }
            lastError = null;
        } catch (Exception e) {
            lastError = e;
        }
    }
}
