/*
 * Stand-in for the host platform's extra part of the connection editor, contributed by plug-ins.
 */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface UIServiceConnectionEditor extends IObjectPropertyConfigurator<DBPDataSourceContainer, DBPDataSourceContainer> {

    /**
     * Whether the part supplies the connection's credentials from outside.
     */
    boolean isExternalConfigurationProvided();
}
