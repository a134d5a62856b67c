/*
 * Stand-in for the host platform's model messages, the one the plug-in uses.
 */
package org.jkiss.dbeaver.model.messages;

public class ModelMessages {

    public static String dialog_connection_wizard_start_connection_monitor_success = "Success";
}
