/*
 * Stand-in for the host platform's configuration file field.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.widgets.Composite;

public class ConfigurationFileSelector extends TextWithOpenFile {

    public ConfigurationFileSelector(Composite parent, String title, String[] filterExtensions) {
        super(parent, title, filterExtensions, true, false);
    }
}
