/*
 * Stand-in for the host platform's settings panel of an object.
 */
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.code.NotNull;

public interface IObjectPropertyConfigurator<OBJECT, SETTINGS> {

    void createControl(@NotNull Composite parent, OBJECT object, @NotNull Runnable propertyChangeListener);

    void loadSettings(@NotNull SETTINGS settings);

    void saveSettings(@NotNull SETTINGS settings);

    void resetSettings(@NotNull SETTINGS settings);

    boolean isComplete();
}
