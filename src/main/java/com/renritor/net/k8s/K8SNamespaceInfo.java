/*
 * Lists the namespaces reachable through the configured kubeconfig and context, and strips
 * kubectl's kind prefix from each name. The namespace setting is not passed, so a namespace left
 * set in the configuration cannot narrow the listing.
 */
package com.renritor.net.k8s;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.List;

/**
 * The namespaces of a cluster context.
 */
public class K8SNamespaceInfo {

    private final List<String> namespaces;

    private K8SNamespaceInfo(List<String> namespaces) {
        this.namespaces = namespaces;
    }

    /**
     * Example: "namespace/dev" becomes "dev". A line without a slash is kept whole, because
     * indexOf returns -1 and substring then starts at 0.
     */
    public static K8SNamespaceInfo getNamespaceInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        // kubectl names each one "namespace/<name>"
        return new K8SNamespaceInfo(K8SResourceType.lines(
                KubeCtrlExecutor.executeCommand(monitor, configuration, false, "get", "namespaces", "--output=name"))
            .stream().map(line -> line.substring(line.indexOf('/') + 1)).toList());
    }

    public List<String> getNamespaces() {
        return namespaces;
    }
}
