/*
 * Stand-in for the host platform's content provider of a list.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import java.util.Collection;

public class ListContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object input) {
        return input instanceof Collection ? ((Collection<?>) input).toArray() : new Object[0];
    }
}
