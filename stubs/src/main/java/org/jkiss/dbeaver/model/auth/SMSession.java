/*
 * Stand-in for the host platform's security session: on the desktop, the local user's session of
 * the workspace.
 */
package org.jkiss.dbeaver.model.auth;

public class SMSession {

    private final String userName;

    public SMSession(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
