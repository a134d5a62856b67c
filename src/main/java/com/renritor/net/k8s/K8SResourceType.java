package com.renritor.net.k8s;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds of resource a tunnel can forward to, with where kubectl keeps each one's port.
 */
public enum K8SResourceType {
    SERVICE("Service", "services", ".spec.ports[0].port"),
    DEPLOYMENT("Deployment", "deployments", ".spec.template.spec.containers[0].ports[0].containerPort"),
    POD("Pod", "pods", ".spec.containers[0].ports[0].containerPort");

    private final String title;
    private final String kind;
    private final String portPath;

    K8SResourceType(String title, String kind, String portPath) {
        this.title = title;
        this.kind = kind;
        this.portPath = portPath;
    }

    public String getTitle() {
        return title;
    }

    String getKind() {
        return kind;
    }

    String getPortPath() {
        return portPath;
    }

    /**
     * The non-blank lines of kubectl's output.
     */
    static List<String> lines(String output) {
        return Arrays.stream(output.split("\\R")).map(String::trim).filter(line -> !line.isEmpty()).toList();
    }
}
