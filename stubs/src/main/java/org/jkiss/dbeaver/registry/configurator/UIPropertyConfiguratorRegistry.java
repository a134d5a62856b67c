/*
 * Stand-in for the host platform's registry of settings panels, read from the plugin.xml
 * extension point org.jkiss.dbeaver.ui.propertyConfigurator.
 */
package org.jkiss.dbeaver.registry.configurator;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.w3c.dom.Element;

public class UIPropertyConfiguratorRegistry {

    private static final UIPropertyConfiguratorRegistry instance = new UIPropertyConfiguratorRegistry();

    public static UIPropertyConfiguratorRegistry getInstance() {
        return instance;
    }

    /**
     * The panel registered for the object's class or for one of its superclasses.
     */
    @Nullable
    public UIPropertyConfiguratorDescriptor getDescriptor(Object object) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Element element : PluginRegistry.getInstance().getElements("org.jkiss.dbeaver.ui.propertyConfigurator", "propertyConfigurator")) {
                if (type.getName().equals(element.getAttribute("class"))) {
                    return new UIPropertyConfiguratorDescriptor(element);
                }
            }
        }
        return null;
    }
}
