/*
 * Stand-in for the host platform's base exception.
 */
package org.jkiss.dbeaver;

/**
 * Checked error of the platform.
 */
public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
