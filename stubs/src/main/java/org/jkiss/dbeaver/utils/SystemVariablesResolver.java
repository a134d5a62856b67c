/*
 * Stand-in for the host platform's resolver of system variables: Java system properties, then the
 * environment.
 */
package org.jkiss.dbeaver.utils;

public class SystemVariablesResolver implements IVariableResolver {

    public static final SystemVariablesResolver INSTANCE = new SystemVariablesResolver();

    @Override
    public String get(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
