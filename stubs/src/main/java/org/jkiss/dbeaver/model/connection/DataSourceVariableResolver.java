/*
 * Stand-in for the host platform's resolver of a connection's variables, falling back to the
 * system variables.
 */
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.utils.IVariableResolver;
import org.jkiss.dbeaver.utils.SystemVariablesResolver;

public class DataSourceVariableResolver implements IVariableResolver {

    private final DBPDataSourceContainer dataSource;
    private final DBPConnectionConfiguration configuration;

    public DataSourceVariableResolver(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        this.dataSource = dataSource;
        this.configuration = configuration;
    }

    @Override
    public String get(String name) {
        // Only four names come from the connection in this stub, while the host platform's
        // resolver also knows others, such as database.
        switch (name) {
            case "host": return configuration.getHostName();
            case "port": return configuration.getHostPort();
            case "user": return configuration.getUserName();
            case "connection.name": return dataSource.getName();
            default: return SystemVariablesResolver.INSTANCE.get(name);
        }
    }
}
