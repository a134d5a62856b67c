/*
 * Stand-in for the host platform's general helpers.
 */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;

import java.nio.file.Path;

public class GeneralUtils {

    /**
     * The name and version are fixed in this stub, while the host reads them from the running
     * product.
     */
    public static final String PRODUCT_NAME = "Enterprise Edition";
    public static final String PRODUCT_VERSION = "25.1.0";

    public static String getProductName() {
        return PRODUCT_NAME;
    }

    public static String getMajorVersion() {
        return PRODUCT_VERSION.substring(0, PRODUCT_VERSION.indexOf('.'));
    }

    public static String getDefaultLineSeparator() {
        return System.lineSeparator();
    }

    public static Path getMetadataFolder() {
        return DBPPlatformDesktop.getInstance().getWorkspacePath().resolve(".metadata");
    }

    public static IStatus makeExceptionStatus(Throwable error) {
        Throwable cause = error;
        while (cause.getMessage() == null && cause.getCause() != null) {
            cause = cause.getCause();
        }
        String message = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
        return new Status(IStatus.ERROR, "host", message, error);
    }
}
