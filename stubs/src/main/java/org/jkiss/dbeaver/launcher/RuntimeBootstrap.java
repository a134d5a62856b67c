/*
 * Stand-in for the host program's start of the Eclipse runtime: an OSGi framework over the flat
 * class path (Atomos), so that the preferences service, secure storage, the extension registry
 * and the resources workspace are real. The user's home, the workspace, the configuration area
 * (framework storage) and secure storage all live in the one folder it is given.
 */
package org.jkiss.dbeaver.launcher;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleRevision;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class RuntimeBootstrap {

    private static Framework framework;

    /**
     * Starts the runtime once per JVM; later calls return at once.
     */
    public static synchronized void start(Path folder) throws Exception {
        if (framework != null) {
            return;
        }
        System.setProperty("user.home", folder.toAbsolutePath().toString());
        Path workspace = folder.resolve("workspace");
        Files.createDirectories(workspace);

        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, folder.resolve("configuration").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("osgi.instance.area", workspace.toUri().toString());
        framework = Atomos.newAtomos().newFramework(config);
        framework.start();
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if ((bundle.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) == 0) {
                try {
                    bundle.start(Bundle.START_TRANSIENT);
                } catch (BundleException e) {
                    // Bundles whose requirements are not on the class path stay unresolved
                }
            }
        }
    }
}
