/*
 * Stand-in for the host platform's job run under a progress dialog: the work runs off the UI
 * thread, Cancel calls canceling(), and an error comes back wrapped.
 */
package org.jkiss.dbeaver.runtime;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.ui.UIUtils;

import java.lang.reflect.InvocationTargetException;

public abstract class AbstractTrackingJob {

    private final String name;

    protected AbstractTrackingJob(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void execute(@NotNull DBRProgressMonitor monitor) throws Throwable;

    /**
     * Called once when the user cancels the job while it runs.
     */
    protected void canceling() {
    }

    public static void executeInProgressMonitor(AbstractTrackingJob job) throws InvocationTargetException {
        try {
            new ProgressMonitorDialog(UIUtils.getActiveWorkbenchShell()).run(true, true, monitor -> {
                Throwable[] error = new Throwable[1];
                Thread worker = new Thread(() -> {
                    try {
                        job.execute(new DefaultProgressMonitor(monitor));
                    } catch (Throwable e) {
                        error[0] = e;
                    }
                }, job.getName());
                worker.start();
                boolean canceled = false;
                while (worker.isAlive()) {
                    if (!canceled && monitor.isCanceled()) {
                        canceled = true;
                        job.canceling();
                    }
                    worker.join(100);
                }
                if (error[0] != null) {
                    throw new InvocationTargetException(error[0]);
                }
            });
        } catch (InterruptedException e) {
            throw new InvocationTargetException(e);
        }
    }
}
