/*
 * Stand-in for the host platform's selection in a result set.
 */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

import java.util.List;

public interface IResultSetSelection extends IStructuredSelection {

    @NotNull
    IResultSetController getController();

    @NotNull
    List<DBDAttributeBinding> getSelectedAttributes();

    @NotNull
    List<ResultSetRow> getSelectedRows();

    DBDAttributeBinding getElementAttribute(Object element);

    ResultSetRow getElementRow(Object element);
}
