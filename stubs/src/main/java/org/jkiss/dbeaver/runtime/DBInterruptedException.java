/*
 * Stand-in for the host platform's error of an operation the user cancelled.
 */
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.DBException;

public class DBInterruptedException extends DBException {

    public DBInterruptedException(String message) {
        super(message);
    }
}
