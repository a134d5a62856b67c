/*
 * Stand-in for the host platform's runtime helpers.
 */
package org.jkiss.dbeaver.utils;

public class RuntimeUtils {

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
