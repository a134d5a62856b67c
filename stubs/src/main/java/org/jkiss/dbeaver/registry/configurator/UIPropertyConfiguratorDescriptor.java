/*
 * Stand-in for the host platform's registered settings panel: the object type it configures and
 * the panel class.
 */
package org.jkiss.dbeaver.registry.configurator;

import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.w3c.dom.Element;

public class UIPropertyConfiguratorDescriptor {

    private final Element element;

    UIPropertyConfiguratorDescriptor(Element element) {
        this.element = element;
    }

    @SuppressWarnings("unchecked")
    public <O, S> IObjectPropertyConfigurator<O, S> createConfigurator() {
        return (IObjectPropertyConfigurator<O, S>) PluginRegistry.getInstance().createInstance(element, "uiClass");
    }
}
