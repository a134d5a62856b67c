/*
 * Stand-in for the host platform's shell helpers.
 */
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.program.Program;

public class ShellUtils {

    /**
     * Opens a file or URL with the program the desktop associates with it.
     */
    public static void launchProgram(String target) {
        Program.launch(target);
    }
}
