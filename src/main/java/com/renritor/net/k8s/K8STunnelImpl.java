package com.renritor.net.k8s;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Tunnel to a Kubernetes resource: kubectl port-forward from a free local port.
 */
public class K8STunnelImpl {

    private static final String LOCAL_HOST = "127.0.0.1";
    /**
     * Upper bound on the wait for the local port to accept connections. Cancelling through the
     * monitor ends the wait sooner.
     */
    private static final long START_TIMEOUT_MS = 30_000;

    @Nullable
    private Process portForward;

    /**
     * The port forwarded to when the configuration names none: the connection's own port.
     */
    public static String getDefaultRemotePort(DBWHandlerConfiguration configuration) {
        DBPDataSourceContainer dataSource = configuration.getDataSource();
        // With no data source, or no port on it, the fallback text "none" goes into kubectl's
        // LOCAL:REMOTE argument as is.
        return dataSource == null ? "none" : CommonUtils.toString(dataSource.getConnectionConfiguration().getHostPort(), "none");
    }

    /**
     * Starts port forwarding, waits until the local port listens, and points the connection at it.
     */
    public void initializeHandler(DBRProgressMonitor monitor, DBWHandlerConfiguration configuration, DBPConnectionConfiguration connectionInfo) throws DBException {
        String remotePort = configuration.getStringProperty("remotePort");
        if (CommonUtils.isEmpty(remotePort)) {
            remotePort = getDefaultRemotePort(configuration);
        }
        // With local port 54321 and remote port 5432, the forward argument becomes "54321:5432".
        int localPort = findFreePort();
        portForward = KubeCtrlExecutor.start(configuration, true, "port-forward", "--address=" + LOCAL_HOST,
            configuration.getStringProperty("resource"), localPort + ":" + remotePort);
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        // The process is checked before the deadline, so a kubectl that exits early is reported
        // with its own error text rather than as a timeout. Each pass takes up to about 300 ms:
        // 200 ms for the connect attempt and 100 ms of sleep.
        while (!isListening(localPort)) {
            if (!portForward.isAlive()) {
                throw new DBException("kubectl port-forward failed: " + KubeCtrlExecutor.read(portForward.getErrorStream()).trim());
            }
            if (System.currentTimeMillis() > deadline || monitor.isCanceled()) {
                closeTunnel(monitor);
                throw new DBException("kubectl port-forward did not start listening on port " + localPort);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                closeTunnel(monitor);
                throw new DBException("Port forwarding was interrupted", e);
            }
        }
        connectionInfo.setHostName(LOCAL_HOST);
        connectionInfo.setHostPort(String.valueOf(localPort));
    }

    public void closeTunnel(DBRProgressMonitor monitor) {
        if (portForward != null) {
            // Clearing the field makes a second close do nothing.
            portForward.destroy();
            portForward = null;
        }
    }

    private static int findFreePort() throws DBException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new DBException("No free local port", e);
        }
    }

    private static boolean isListening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(LOCAL_HOST, port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
