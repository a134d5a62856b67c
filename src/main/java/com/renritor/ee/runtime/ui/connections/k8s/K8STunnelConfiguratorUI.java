/*
 * Builds the editor for a Kubernetes port-forwarding tunnel. It has fields for the kubectl
 * configuration path, context, namespace, resource and remote port, plus buttons that load choices
 * from kubectl, test the tunnel and open the kubectl preference page. loadSettings fills the
 * widgets from a handler configuration and keeps a new copy in savedConfiguration; saveSettings
 * writes the widgets back under the same five property keys. Each kubectl-backed action copies
 * savedConfiguration, replaces its properties with the current widget values and runs inside a
 * progress-monitored job, so createControl and then loadSettings must run before any button is
 * used. Failures are shown in error dialogs.
 */
package com.renritor.ee.runtime.ui.connections.k8s;

import com.renritor.net.k8s.K8SContextInfo;
import com.renritor.net.k8s.K8SNamespaceInfo;
import com.renritor.net.k8s.K8SServiceInfo;
import com.renritor.net.k8s.K8STunnelImpl;
import com.renritor.net.k8s.KubeCtrlExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.core.CoreMessages;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DataSourceVariableResolver;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRInvoker;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.AbstractTrackingJob;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ConfigurationFileSelector;
import org.jkiss.dbeaver.ui.dialogs.EditTextDialog;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.dbeaver.utils.SystemVariablesResolver;
import org.jkiss.utils.CommonUtils;

/**
 * Kubernetes tunnel configurator
 */
public class K8STunnelConfiguratorUI implements IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> {

    /**
     * Used only when closing a tunnel during cancellation fails.
     */
    private static final Log log = Log.getLog(K8STunnelConfiguratorUI.class);

    /**
     * Configuration last passed to loadSettings, stored as a new object. It stays null until
     * loadSettings runs, and it serves as the template for the temporary configurations built
     * before each kubectl call.
     */
    private DBWHandlerConfiguration savedConfiguration;

    private ConfigurationFileSelector configPath;
    private Combo contextCombo;
    private Combo namespaceCombo;
    private Text resourceName;
    private Text remotePort;

    @Override
    public void createControl(@NotNull Composite parent, Object object, @NotNull Runnable propertyChangeListener) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, true));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        UIUtils.createInfoLabel(composite, "Configure Kubernetes port forwarding by using kubectl");

        Composite configGroup = UIUtils.createControlGroup(composite, "Tunnel configuration", 2, GridData.FILL_HORIZONTAL, SWT.DEFAULT);

        UIUtils.createControlLabel(configGroup, "Configuration");
        configPath = new ConfigurationFileSelector(configGroup, "Kubectl configuration path", new String[] {"*"});
        // The hint text is only a placeholder; an empty path is saved as an empty string.
        configPath.getTextControl().setMessage("~/.kube/config");
        configPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Edits to the path, resource and port fields notify the listener, but the context and
        // namespace combos register no modify listener.
        configPath.getTextControl().addModifyListener(e -> propertyChangeListener.run());

        GridData textGD = new GridData(GridData.FILL_HORIZONTAL);

        UIUtils.createControlLabel(configGroup, "Context");
        Composite contextPanel = UIUtils.createComposite(configGroup, 2);
        contextPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        contextCombo = new Combo(contextPanel, SWT.DROP_DOWN | SWT.BORDER);
        contextCombo.setLayoutData(textGD);
        createToolButton(contextPanel, "Load contexts", UIIcon.REFRESH, this::loadContexts);

        UIUtils.createControlLabel(configGroup, "Namespace");
        Composite namespacePanel = UIUtils.createComposite(configGroup, 2);
        namespacePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        namespaceCombo = new Combo(namespacePanel, SWT.DROP_DOWN | SWT.BORDER);
        namespaceCombo.setLayoutData(textGD);
        createToolButton(namespacePanel, "Load namespaces", UIIcon.REFRESH, this::loadNamespaces);

        UIUtils.createControlLabel(configGroup, "Resource");
        Composite resourcePanel = UIUtils.createComposite(configGroup, 2);
        resourcePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        resourceName = new Text(resourcePanel, SWT.BORDER);
        resourceName.setMessage("ID of pod, deployment or service");
        resourceName.setLayoutData(textGD);
        // Find resource asks kubectl for the resources and writes the chosen one back as a
        // lower-cased type, a slash and a name.
        createToolButton(resourcePanel, "Find resource", UIIcon.DROP_DOWN, this::browseNamespaceServices);
        resourceName.addModifyListener(e -> propertyChangeListener.run());

        remotePort = UIUtils.createLabelText(configGroup, "Port", null);
        remotePort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        remotePort.addModifyListener(e -> propertyChangeListener.run());

        // Help link
        UIUtils.createLink(composite, "You have to have <a>kubectl</a> tool installed on your local machine." +
                "\nAlso you need Kubernetes <a>configuration file</a> (use the local one or ask your administrator).",
            SelectionListener.widgetSelectedAdapter(e -> {
                String link;
                // The link whose text is kubectl opens the tool installation page; any other link,
                // here only the configuration file one, opens the kubeconfig documentation.
                if ("kubectl".equals(e.text)) {
                    link = "https://kubernetes.io/docs/tasks/tools/";
                } else {
                    link = "https://kubernetes.io/docs/concepts/configuration/organize-cluster-access-kubeconfig/";
                }
                UIUtils.openWebBrowser(link);
            }));

        // Buttons
        Composite buttonsPanel = UIUtils.createComposite(composite, 3);
        buttonsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        UIUtils.createDialogButton(buttonsPanel, " Test port forwarding ", new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                testTunnelConnection();
            }
        });

        UIUtils.createEmptyLabel(buttonsPanel, 1, 1).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        UIUtils.createDialogButton(buttonsPanel, " Configuration ", new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the kubectl path page that PrefPageKubernetes registers under this
                // identifier.
                UIUtils.showPreferencesFor(composite.getShell(), null, PrefPageKubernetes.PAGE_ID);
            }
        });
    }

    /**
     * Creates a one-item toolbar whose click invokes the given action. Any exception that escapes
     * the action is shown as an error dialog instead of propagating out of the SWT event handler.
     * Boolean results from the actions are ignored.
     */
    private void createToolButton(Composite panel, String title, DBPImage image, DBRInvoker<?> action) {
        ToolBar toolBar = new ToolBar(panel, SWT.HORIZONTAL);
        UIUtils.createToolItem(toolBar, title, image, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    action.invoke();
                } catch (Exception ex) {
                    DBWorkbench.getPlatformUI().showError(CoreMessages.dialog_connection_wizard_start_dialog_error_title, null, GeneralUtils.makeExceptionStatus(ex));
                }
            }
        });
    }

    @Override
    public void loadSettings(@NotNull DBWHandlerConfiguration configuration) {
        // A missing config or resource becomes an empty string, while context and namespace fall
        // back to the text default.
        configPath.setText(CommonUtils.notEmpty(configuration.getStringProperty("config")));
        contextCombo.setText(CommonUtils.toString(configuration.getStringProperty("context"), "default"));
        namespaceCombo.setText(CommonUtils.toString(configuration.getStringProperty("namespace"), "default"));
        resourceName.setText(CommonUtils.notEmpty(configuration.getStringProperty("resource")));
        // The port hint shows the default remote port that K8STunnelImpl derives from this
        // configuration; the field itself stays empty unless a port was saved.
        remotePort.setMessage("Database port in K8S service (default is " + K8STunnelImpl.getDefaultRemotePort(configuration) + ")");
        remotePort.setText(CommonUtils.notEmpty(configuration.getStringProperty("remotePort")));
        // This new configuration becomes the template for every later kubectl call, so
        // loadSettings must run before any of those actions.
        savedConfiguration = new DBWHandlerConfiguration(configuration);
    }

    /**
     * Matches the kubectl query methods for contexts, namespaces and resources passed as method
     * references. Each one receives the job's monitor and a configuration built from the current
     * widgets.
     */
    interface CommandExecutor<T> {
        T executeCommand(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration) throws DBException;
    }

    /**
     * Runs one kubectl query against the current widget values and returns its result. The
     * anonymous job cannot assign a local variable, so it adds its value to a one-element list. A
     * failure inside the job arrives wrapped in InvocationTargetException and is rethrown
     * unwrapped for the caller's catch block.
     */
    private <T> T runKubectlCommand(String actionTitle, CommandExecutor<T> action) throws Throwable {
        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration(savedConfiguration);
        // Clearing the properties first means the query sees exactly the five keys that
        // saveSettings writes, and none left over from the loaded configuration.
        configuration.setProperties(Collections.emptyMap());
        saveSettings(configuration);

        List<T> result = new ArrayList<>(1);

        AbstractTrackingJob job = new AbstractTrackingJob(actionTitle) {
            @Override
            protected void execute(@NotNull DBRProgressMonitor monitor) throws Throwable {
                monitor.beginTask(actionTitle, 1);
                try {
                    monitor.subTask(actionTitle);
                    result.add(action.executeCommand(monitor, configuration));
                } finally {
                    monitor.done();
                }
            }
        };
        try {
            AbstractTrackingJob.executeInProgressMonitor(job);
        } catch (InvocationTargetException ex) {
            if (ex.getTargetException() != null) {
                throw ex.getTargetException();
            }
        }
        // If executeInProgressMonitor returns without the job adding a value, get(0) throws
        // IndexOutOfBoundsException; callers catch it as a Throwable and show it as an error.
        return result.get(0);
    }

    private boolean loadContexts() {
        try {
            K8SContextInfo contexts = runKubectlCommand("Load contexts", K8SContextInfo::getContextInfo);
            // The typed text is saved and restored because Combo.removeAll also clears the text
            // field. This keeps a context the user typed even when kubectl does not list it.
            String oldValue = contextCombo.getText();
            contextCombo.removeAll();
            for (String ctxName : contexts.getContexts()) {
                contextCombo.add(ctxName);
            }
            contextCombo.setText(oldValue);
            return true;
        } catch (Throwable e) {
        DBWorkbench.getPlatformUI().showError("Error loading contexts", null, GeneralUtils.makeExceptionStatus(e));
        return false;
        }
    }

    private boolean loadNamespaces() {
        try {
            K8SNamespaceInfo namespaces = runKubectlCommand("Load namespaces", K8SNamespaceInfo::getNamespaceInfo);
            // Same save-and-restore as for contexts, so a typed namespace survives the reload.
            String oldValue = namespaceCombo.getText();
            namespaceCombo.removeAll();
            for (String namespaceName : namespaces.getNamespaces()) {
                namespaceCombo.add(namespaceName);
            }
            namespaceCombo.setText(oldValue);
            return true;
        } catch (Throwable e) {
            DBWorkbench.getPlatformUI().showError("Error loading namespaces", null, GeneralUtils.makeExceptionStatus(e));
            return false;
        }
    }

    private boolean browseNamespaceServices() {
        try {
            K8SServiceInfo services = runKubectlCommand("Load namespaces", K8SServiceInfo::getResourceInfo);
            K8SServiceListDialog dialog = new K8SServiceListDialog(resourceName.getShell(), services);
            // The fields change only when the dialog returns OK with a resource selected;
            // cancelling leaves them untouched.
            if (dialog.open() == IDialogConstants.OK_ID) {
                if (dialog.getSelectedResource() != null) {
                    // For example, a resource type titled Service with the name db produces
                    // service/db.
                    resourceName.setText(dialog.getResourceType().getTitle().toLowerCase() + "/" + dialog.getSelectedResource());
                    // Only a positive port replaces the port field, so zero, meaning no selection,
                    // leaves what the user typed.
                    if (dialog.getSelectedPort() > 0) {
                        remotePort.setText(String.valueOf(dialog.getSelectedPort()));
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            DBWorkbench.getPlatformUI().showError("Error loading namespaces", null, GeneralUtils.makeExceptionStatus(e));
            return false;
        }
    }

    @Override
    public void saveSettings(@NotNull DBWHandlerConfiguration configuration) {
        // Widget text is written as is, so an empty field is stored as an empty string rather than
        // being removed.
        configuration.setProperty("config", configPath.getText());
        configuration.setProperty("context", contextCombo.getText());
        configuration.setProperty("namespace", namespaceCombo.getText());
        configuration.setProperty("resource", resourceName.getText());
        configuration.setProperty("remotePort", remotePort.getText());
    }

    @Override
    public void resetSettings(@NotNull DBWHandlerConfiguration configuration) {

    }

    @Override
    public boolean isComplete() {
        // Only the resource name is required; the path, context, namespace and port may stay
        // empty.
        return !resourceName.getText().isEmpty();
    }

    /**
     * Checks that a resource name is present and builds a configuration from the widgets. It then
     * resolves variables in that configuration and, inside a job, starts the tunnel, runs kubectl
     * version with YAML output and closes the tunnel again. On success the version text is shown
     * in a text dialog.
     */
    private void testTunnelConnection() {
        if (CommonUtils.isEmpty(resourceName.getText())) {
            UIUtils.showMessageBox(resourceName.getShell(), "Missing resource name", "You must specify Kubernetes resource name", SWT.ICON_ERROR);
            return;
        }

        // Same copy-clear-save sequence as in runKubectlCommand, so the test uses the values
        // currently on screen rather than the saved ones.
        DBWHandlerConfiguration configuration = new DBWHandlerConfiguration(savedConfiguration);
        configuration.setProperties(Collections.emptyMap());
        saveSettings(configuration);

        // Variables are resolved against the owning data source's connection when there is one,
        // and otherwise against system variables only.
        DBPDataSourceContainer dataSource = configuration.getDataSource();
        if (dataSource != null) {
            configuration.resolveDynamicVariables(
                new DataSourceVariableResolver(
                    dataSource, dataSource.getConnectionConfiguration()));
        } else {
            configuration.resolveDynamicVariables(SystemVariablesResolver.INSTANCE);
        }

        // This one-element array lets the job hand the kubectl output back to this method.
        final String[] versionText = new String[1];
        AbstractTrackingJob job = new AbstractTrackingJob("Test kubectl connection") {
            private K8STunnelImpl tunnel;

            @Override
            protected void execute(@NotNull DBRProgressMonitor monitor) throws Throwable {
                monitor.beginTask("Instantiate Kubernetes tunnel", 2);

                tunnel = new K8STunnelImpl();
                DBPConnectionConfiguration connectionConfig = new DBPConnectionConfiguration();

                try {
                    monitor.subTask("Initialize kubectl");
                    tunnel.initializeHandler(monitor, configuration, connectionConfig);
                    // The inner finally closes the tunnel even when the version command fails, and
                    // the outer finally always ends the monitor.
                    try {
                        monitor.worked(1);
                        versionText[0] = KubeCtrlExecutor.executeCommand(monitor, configuration, false,
                            "version", "--output=yaml");
                    } finally {
                        monitor.subTask("Close tunnel");
                        tunnel.closeTunnel(monitor);
                    }
                    monitor.worked(1);
                } finally {
                    monitor.done();
                }
            }

            // Cancelling also closes a tunnel that was already created, using a void monitor. A
            // failure while closing is only logged at debug level.
            @Override
            protected void canceling() {
                super.canceling();
                if (tunnel != null) {
                    try {
                        tunnel.closeTunnel(new VoidProgressMonitor());
                    } catch (Exception e) {
                        log.debug("Error closing k8s tunnel");
                    }
                }
            }
        };
        try {
            AbstractTrackingJob.executeInProgressMonitor(job);
            // Reached only when the job finished without an InvocationTargetException.
            EditTextDialog dialog = new EditTextDialog(
                resourceName.getShell(),
                ModelMessages.dialog_connection_wizard_start_connection_monitor_success,
                versionText[0],
                true);
            dialog.setAutoSize(true);
            dialog.open();
        } catch (InvocationTargetException ex) {
            // A failure from tunnel setup or from the version command is unwrapped and reported in
            // an error dialog.
            if (ex.getTargetException() != null) {
                DBWorkbench.getPlatformUI().showError(CoreMessages.dialog_connection_wizard_start_dialog_error_title, null, GeneralUtils.makeExceptionStatus(ex.getTargetException()));
            }
        }
    }

}
