/*
 * Stand-in for the host platform's navigator node: an object shown in a project's tree.
 */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.app.DBPProject;

public class DBNNode {

    private final DBPProject ownerProject;

    public DBNNode(DBPProject ownerProject) {
        this.ownerProject = ownerProject;
    }

    public DBPProject getOwnerProject() {
        return ownerProject;
    }
}
