/*
 * Stand-in for the host platform's plug-in registries: reads the plugin.xml files on the class
 * path with the JDK's DOM parser and creates the classes they register.
 */
package org.jkiss.dbeaver.registry;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class PluginRegistry {

    private static PluginRegistry instance;

    private final List<Element> extensions = new ArrayList<>();

    public static synchronized PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    private PluginRegistry() {
        try {
            Enumeration<URL> files = PluginRegistry.class.getClassLoader().getResources("plugin.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            for (URL file : Collections.list(files)) {
                try (InputStream in = file.openStream()) {
                    NodeList nodes = factory.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("extension");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        extensions.add((Element) nodes.item(i));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read plug-in registrations", e);
        }
    }

    /**
     * The elements of the given name contributed to an extension point.
     */
    public List<Element> getElements(String point, String elementName) {
        List<Element> result = new ArrayList<>();
        for (Element extension : extensions) {
            if (point.equals(extension.getAttribute("point"))) {
                NodeList nodes = extension.getElementsByTagName(elementName);
                for (int i = 0; i < nodes.getLength(); i++) {
                    result.add((Element) nodes.item(i));
                }
            }
        }
        return result;
    }

    public Object createInstance(Element element, String classAttribute) {
        String className = element.getAttribute(classAttribute);
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    public List<Element> getPreferencePages() {
        return getElements("org.eclipse.ui.preferencePages", "page");
    }

    public IPreferencePage createPreferencePage(String pageId) {
        for (Element page : getPreferencePages()) {
            if (pageId.equals(page.getAttribute("id"))) {
                IPreferencePage instance = (IPreferencePage) createInstance(page, "class");
                instance.setTitle(page.getAttribute("name"));
                if (instance instanceof IWorkbenchPreferencePage) {
                    // the workbench hands itself in; this host has none running
                    ((IWorkbenchPreferencePage) instance).init(null);
                }
                return instance;
            }
        }
        throw new IllegalArgumentException("No preference page " + pageId);
    }
}
