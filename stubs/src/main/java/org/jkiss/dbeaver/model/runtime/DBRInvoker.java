/*
 * Stand-in for the host platform's action that returns a result.
 */
package org.jkiss.dbeaver.model.runtime;

@FunctionalInterface
public interface DBRInvoker<T> {

    T invoke() throws Exception;
}
