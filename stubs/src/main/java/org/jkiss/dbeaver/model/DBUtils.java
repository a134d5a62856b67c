/*
 * Stand-in for the host platform's model helpers.
 */
package org.jkiss.dbeaver.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.Nullable;

public class DBUtils {

    /**
     * The object itself when it is of the type, else what it or the adapter manager adapts it to.
     */
    @Nullable
    public static <T> T getAdapter(Class<T> type, @Nullable Object object) {
        if (object == null || type.isInstance(object)) {
            return type.cast(object);
        }
        if (object instanceof IAdaptable) {
            T adapter = ((IAdaptable) object).getAdapter(type);
            if (adapter != null) {
                return adapter;
            }
        }
        return Platform.getAdapterManager().getAdapter(object, type);
    }
}
