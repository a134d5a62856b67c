/*
 * Stand-in for the host platform's help helpers: topics of the online documentation.
 */
package org.jkiss.dbeaver.utils;

public class HelpUtils {

    private static final String HELP_BASE_URL = "https://docs.renritor.com/";

    public static String getHelpExternalReference(String topic) {
        return HELP_BASE_URL + topic;
    }
}
