/*
 * Stand-in for the host platform's image reference.
 */
package org.jkiss.dbeaver.model;

/**
 * An image known by its location; the host's icon cache turns it into an SWT image.
 */
public interface DBPImage {

    String getLocation();
}
