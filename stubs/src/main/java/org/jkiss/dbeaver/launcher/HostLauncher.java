/*
 * Stand-in for the host program's start: boots the runtime, checks the product licence first and,
 * only with a valid licence, opens the plug-in's preference pages from its plugin.xml.
 */
package org.jkiss.dbeaver.launcher;

import com.renritor.ee.runtime.ui.lm.LicenseManagerUIUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.lm.LMLicense;
import org.w3c.dom.Element;

import java.nio.file.Path;

public class HostLauncher {

    private static final String PLUGIN_PACKAGE = "com.renritor.";

    /**
     * The folder of home, workspace and secure storage when no other is given.
     */
    public static final Path DEFAULT_HOME = Path.of(System.getProperty("user.home"), ".enterprise-ui");

    public static void main(String[] args) throws Exception {
        Path home = args.length > 0 ? Path.of(args[0]) : DEFAULT_HOME;
        RuntimeBootstrap.start(home);
        Display display = new Display();
        try {
            Shell shell = new Shell(display);
            LMLicense license = LicenseManagerUIUtils.checkLicense(new NullProgressMonitor(), shell);
            if (license != null) {
                PreferenceManager manager = new PreferenceManager();
                for (Element page : PluginRegistry.getInstance().getPreferencePages()) {
                    // the plug-in's own pages, not those of the Eclipse bundles on the class path
                    if (page.getAttribute("class").startsWith(PLUGIN_PACKAGE)) {
                        String pageId = page.getAttribute("id");
                        manager.addToRoot(new PreferenceNode(pageId, PluginRegistry.getInstance().createPreferencePage(pageId)));
                    }
                }
                new PreferenceDialog(shell, manager).open();
            }
        } finally {
            display.dispose();
        }
        System.exit(0);
    }
}
