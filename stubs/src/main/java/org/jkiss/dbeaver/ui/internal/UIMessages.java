/*
 * Stand-in for the host platform's UI messages, the one the plug-in uses.
 */
package org.jkiss.dbeaver.ui.internal;

public class UIMessages {

    public static String preference_page_disabled_secret_management = "Secret management is disabled in this workspace.";
}
