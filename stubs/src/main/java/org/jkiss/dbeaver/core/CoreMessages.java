/*
 * Stand-in for the host platform's core messages, the one the plug-in uses.
 */
package org.jkiss.dbeaver.core;

public class CoreMessages {

    public static String dialog_connection_wizard_start_dialog_error_title = "Connection error";
}
