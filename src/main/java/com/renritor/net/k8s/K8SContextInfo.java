/*
 * Lists the context names in the configured kubeconfig. It runs kubectl config get-contexts with
 * name-only output and keeps the trimmed, non-blank lines. No namespace is passed, because the
 * listing does not depend on one.
 */
package com.renritor.net.k8s;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.List;

/**
 * The contexts of a kubeconfig.
 */
public class K8SContextInfo {

    private final List<String> contexts;

    private K8SContextInfo(List<String> contexts) {
        this.contexts = contexts;
    }

    public static K8SContextInfo getContextInfo(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException {
        return new K8SContextInfo(K8SResourceType.lines(
            KubeCtrlExecutor.executeCommand(monitor, configuration, false, "config", "get-contexts", "--output=name")));
    }

    public List<String> getContexts() {
        return contexts;
    }
}
