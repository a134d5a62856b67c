/*
 * Stand-in for the host platform's logger: writes to standard error.
 */
package org.jkiss.dbeaver;

/**
 * Named logger.
 */
public class Log {

    private final String name;

    private Log(String name) {
        this.name = name;
    }

    /**
     * Uses the simple class name; the platform's logger uses the full one.
     */
    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public void debug(Object message) {
        write("DEBUG", message, null);
    }

    public void error(Object message) {
        write("ERROR", message, message instanceof Throwable ? (Throwable) message : null);
    }

    public void error(Object message, Throwable error) {
        write("ERROR", message, error);
    }

    private void write(String level, Object message, Throwable error) {
        System.err.println(level + " [" + name + "] " + message + (error != null && error != message ? ": " + error : ""));
    }
}
