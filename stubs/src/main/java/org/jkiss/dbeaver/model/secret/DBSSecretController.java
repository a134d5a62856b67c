/*
 * Stand-in for the host platform's secret store of a project.
 */
package org.jkiss.dbeaver.model.secret;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;

public interface DBSSecretController {

    /**
     * The secret store of the project: the Eclipse secure storage.
     */
    static DBSSecretController getProjectSecretController(DBPProject project) throws DBException {
        return new SecureStorageSecretController(project.getId());
    }

    @Nullable
    String getPrivateSecretValue(String key) throws DBException;

    /**
     * Sets a secret; null removes it.
     */
    void setPrivateSecretValue(String key, @Nullable String value) throws DBException;
}
