/*
 * Stand-in for the host platform's secret store that can list and clear its secrets.
 */
package org.jkiss.dbeaver.model.secret;

import org.jkiss.dbeaver.DBException;

public interface DBSSecretBrowser {

    void clearAllSecrets(String projectId) throws DBException;
}
