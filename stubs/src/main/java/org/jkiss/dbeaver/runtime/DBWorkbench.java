/*
 * Stand-in for the host platform's entry point: the platform, its UI and its services.
 */
package org.jkiss.dbeaver.runtime;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.Map;

public class DBWorkbench {

    private static final DBPPlatformUI platformUI = new DBPPlatformUI();
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static DBPPlatformDesktop getPlatform() {
        return DBPPlatformDesktop.getInstance();
    }

    public static DBPPlatformUI getPlatformUI() {
        return platformUI;
    }

    /**
     * The implementation registered for a service interface in a plugin.xml, made once.
     */
    @Nullable
    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            for (Element element : PluginRegistry.getInstance().getElements("org.jkiss.dbeaver.service", "service")) {
                if (type.getName().equals(element.getAttribute("name"))) {
                    service = PluginRegistry.getInstance().createInstance(element, "class");
                    services.put(type, service);
                }
            }
        }
        return type.cast(service);
    }
}
