/*
 * Builds and runs kubectl command lines from a tunnel configuration. buildCommand puts the
 * executable, the kubeconfig and context flags and, when asked, the namespace flag ahead of the
 * caller's arguments. start launches that command, and executeCommand waits for it and returns its
 * standard output. The executable comes from a preference and falls back to plain "kubectl" when
 * the preference is empty.
 */
package com.renritor.net.k8s;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Runs kubectl with the kubeconfig, context and namespace of a tunnel configuration.
 */
public class KubeCtrlExecutor {

    public static final String PREF_KUBECTL_PATH = "kubectlPath";

    /**
     * The context and namespace shown when none is set; they leave kubectl's own choice.
     */
    public static final String DEFAULT_CONTEXT = "default";

    private KubeCtrlExecutor() {
    }

    /**
     * The kubectl command line for the configuration; the namespace only when asked.
     */
    static List<String> buildCommand(DBWHandlerConfiguration configuration, boolean useNamespace, String... args) {
        List<String> command = new ArrayList<>();
        String kubectl = DBeaverEnterprisePreferences.getPreferences().getString(PREF_KUBECTL_PATH);
        command.add(CommonUtils.isEmpty(kubectl) ? "kubectl" : kubectl);
        String config = configuration.getStringProperty("config");
        if (CommonUtils.isNotEmpty(config)) {
            command.add("--kubeconfig");
            // A leading tilde is expanded here because no shell runs the command. "~/.kube/dev"
            // becomes the user's home directory followed by "/.kube/dev".
            command.add(config.startsWith("~") ? System.getProperty("user.home") + config.substring(1) : config);
        }
        String context = configuration.getStringProperty("context");
        // The placeholder "default" is never passed as a context, so kubectl keeps the
        // kubeconfig's current context.
        if (CommonUtils.isNotEmpty(context) && !DEFAULT_CONTEXT.equals(context)) {
            command.add("--context");
            command.add(context);
        }
        String namespace = configuration.getStringProperty("namespace");
        // Callers that list contexts or namespaces pass false, so a namespace set in the
        // configuration is left off those commands.
        if (useNamespace && CommonUtils.isNotEmpty(namespace)) {
            command.add("--namespace");
            command.add(namespace);
        }
        command.addAll(List.of(args));
        return command;
    }

    /**
     * Runs kubectl and returns its output; kubectl's error text is the message of the exception
     * when it fails.
     */
    public static String executeCommand(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration, boolean useNamespace, String... args) throws DBException {
        Process process = start(configuration, useNamespace, args);
        try {
            // Standard error is drained on another thread while standard output is read here, so
            // neither pipe can fill up and stall kubectl. The error text is joined only on a
            // non-zero exit.
            CompletableFuture<String> errors = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
            String output = read(process.getInputStream());
            if (process.waitFor() != 0) {
                throw new DBException("kubectl failed: " + errors.join().trim());
            }
            return output;
        } catch (InterruptedException e) {
            // The process is destroyed so it does not outlive the interrupted wait.
            process.destroy();
            throw new DBException("kubectl was interrupted", e);
        }
    }

    static Process start(DBWHandlerConfiguration configuration, boolean useNamespace, String... args) throws DBException {
        List<String> command = buildCommand(configuration, useNamespace, args);
        try {
            return new ProcessBuilder(command).start();
        } catch (IOException e) {
            // The first element of the command is the executable, so the message names the path
            // that could not be run.
            throw new DBException("Cannot run kubectl '" + command.get(0) + "': " + e.getMessage(), e);
        }
    }

    static String read(InputStream stream) {
        // The stream is closed after reading. A read error yields an empty string, so a message
        // built from it may be blank.
        try (stream) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
