/*
 * Stand-in for the host platform's application: the desktop application is not distributed.
 */
package org.jkiss.dbeaver.model.app;

public class DBPApplication {

    public boolean isDistributed() {
        return false;
    }
}
