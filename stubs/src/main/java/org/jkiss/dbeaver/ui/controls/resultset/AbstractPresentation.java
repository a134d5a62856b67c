/*
 * Stand-in for the host platform's presentation base: the controller, row navigation, a
 * context menu that copies the selection, and selection events when the control is clicked.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public abstract class AbstractPresentation implements IResultSetPresentation {

    protected IResultSetController controller;
    private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();

    @Override
    public IResultSetController getController() {
        return controller;
    }

    @Override
    public void createPresentation(@NotNull IResultSetController controller, @NotNull Composite parent) {
        this.controller = controller;
    }

    /**
     * Makes the row at the position the controller's current row.
     */
    @Override
    public void scrollToRow(@NotNull RowPosition position) {
        ResultSetModel model = controller.getModel();
        int rowCount = model.getRowCount();
        if (rowCount == 0) {
            return;
        }
        int current = 0;
        while (current < rowCount && model.getRow(current) != controller.getCurrentRow()) {
            current++;
        }
        current = Math.min(current, rowCount - 1);
        int target = switch (position) {
            case FIRST -> 0;
            case PREVIOUS -> Math.max(current - 1, 0);
            case NEXT -> Math.min(current + 1, rowCount - 1);
            case LAST -> rowCount - 1;
            case CURRENT -> current;
        };
        controller.setCurrentRow(model.getRow(target));
    }

    /**
     * A context menu on the control with Copy, which puts the selection's text on the clipboard.
     */
    protected void registerContextMenu() {
        Control control = getControl();
        // This menu holds only a Copy item, whereas the platform's presentation fills its context
        // menu with the result set viewer's own actions.
        Menu menu = new Menu(control);
        MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
        copyItem.setText("Copy");
        copyItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Copy leaves out the header row and formats values for display.
            String text = copySelectionToString(new ResultSetCopySettings(false, DBDDisplayFormat.UI));
            if (text != null) {
                Clipboard clipboard = new Clipboard(control.getDisplay());
                clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
                clipboard.dispose();
            }
        }));
        control.setMenu(menu);
    }

    /**
     * Tells the selection listeners after each click on the control.
     */
    protected void trackPresentationControl() {
        getControl().addListener(SWT.MouseUp, event -> {
            SelectionChangedEvent selectionEvent = new SelectionChangedEvent(this, getSelection());
            for (ISelectionChangedListener listener : selectionListeners) {
                listener.selectionChanged(selectionEvent);
            }
        });
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }
}
