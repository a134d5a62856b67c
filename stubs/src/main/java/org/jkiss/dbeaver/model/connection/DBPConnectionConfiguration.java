/*
 * Stand-in for the host platform's connection settings: where to connect and with which
 * credentials.
 */
package org.jkiss.dbeaver.model.connection;

/**
 * Holds only host, port and credentials; the platform's class also carries settings such as
 * database name and URL.
 */
public class DBPConnectionConfiguration {

    private String hostName;
    private String hostPort;
    private String userName;
    private String userPassword;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
