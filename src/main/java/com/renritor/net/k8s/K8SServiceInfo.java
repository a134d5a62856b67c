/*
 * Collects each service, deployment and pod in the configured namespace together with its first
 * declared port. It runs one kubectl query per resource type, in the enum's order, and parses the
 * two custom columns of every output line into an item. All types end up in one list, grouped in
 * that same order.
 */
package com.renritor.net.k8s;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The services, deployments and pods of a namespace, each with its port.
 */
public class K8SServiceInfo {

    public record K8sPortInfo(int port) {
    }

    public record K8sInfoItem(String svcName, K8sPortInfo portInfo, K8SResourceType resourceType) {
    }

    private final List<K8sInfoItem> items;

    private K8SServiceInfo(List<K8sInfoItem> items) {
        this.items = items;
    }

    public static K8SServiceInfo getResourceInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        List<K8sInfoItem> items = new ArrayList<>();
        for (K8SResourceType type : K8SResourceType.values()) {
            String output = KubeCtrlExecutor.executeCommand(monitor, configuration, true, "get", type.getKind(),
                "--output=custom-columns=NAME:.metadata.name,PORT:" + type.getPortPath(), "--no-headers");
            for (String line : K8SResourceType.lines(output)) {
                String[] columns = line.split("\\s+");
                // kubectl prints <none> for a resource without a port
                int port = columns.length > 1 && columns[1].matches("\\d+") ? Integer.parseInt(columns[1]) : 0;
                items.add(new K8sInfoItem(columns[0], new K8sPortInfo(port), type));
            }
        }
        return new K8SServiceInfo(items);
    }

    public List<K8sInfoItem> getK8sInfoItems() {
        return items;
    }
}
