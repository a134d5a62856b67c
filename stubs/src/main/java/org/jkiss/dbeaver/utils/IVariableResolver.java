/*
 * Stand-in for the host platform's resolver of ${name} variables.
 */
package org.jkiss.dbeaver.utils;

public interface IVariableResolver {

    /**
     * The value of the variable, or null when it is unknown.
     */
    String get(String name);
}
