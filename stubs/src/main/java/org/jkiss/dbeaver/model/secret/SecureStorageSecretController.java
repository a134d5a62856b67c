/*
 * Stand-in for the host platform's secret store on the Eclipse secure storage: a project's
 * secrets are encrypted values under the node projects/<project id>.
 */
package org.jkiss.dbeaver.model.secret;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;

import java.io.IOException;

public class SecureStorageSecretController implements DBSSecretController, DBSSecretBrowser {

    private final String projectId;

    SecureStorageSecretController(String projectId) {
        this.projectId = projectId;
    }

    private static ISecurePreferences projectNode(String projectId) {
        return SecurePreferencesFactory.getDefault().node("projects").node(projectId);
    }

    @Nullable
    @Override
    public String getPrivateSecretValue(String key) throws DBException {
        try {
            return projectNode(projectId).get(key, null);
        } catch (StorageException e) {
            throw new DBException("Cannot read secret " + key, e);
        }
    }

    @Override
    public void setPrivateSecretValue(String key, @Nullable String value) throws DBException {
        try {
            ISecurePreferences node = projectNode(projectId);
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value, true);
            }
            node.flush();
        } catch (StorageException | IOException e) {
            throw new DBException("Cannot save secret " + key, e);
        }
    }

    @Override
    public void clearAllSecrets(String projectId) throws DBException {
        try {
            projectNode(projectId).removeNode();
            SecurePreferencesFactory.getDefault().flush();
        } catch (IOException e) {
            throw new DBException("Cannot clear the secrets of project " + projectId, e);
        }
    }
}
