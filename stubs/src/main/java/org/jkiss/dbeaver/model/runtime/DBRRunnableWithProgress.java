/*
 * Stand-in for the host platform's task that reports to a monitor.
 */
package org.jkiss.dbeaver.model.runtime;

import java.lang.reflect.InvocationTargetException;

@FunctionalInterface
public interface DBRRunnableWithProgress {

    void run(DBRProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
