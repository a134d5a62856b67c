/*
 * Stand-in for the host platform's column set of a viewer: text and boolean columns with their
 * value getters and editing support.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ViewerColumnController<COLUMN, ELEMENT> {

    private record Column<E>(String name, String description, int style, Function<E, String> text, EditingSupport editingSupport) {
    }

    private final ColumnViewer viewer;
    private final List<Column<ELEMENT>> columns = new ArrayList<>();

    /**
     * The id is ignored here, whereas the platform's controller uses it as the key for the column
     * layout it saves.
     */
    public ViewerColumnController(String id, ColumnViewer viewer) {
        this.viewer = viewer;
    }

    public void addColumn(String name, String description, int style, boolean defaultVisible, boolean required,
                          Function<ELEMENT, String> getter, EditingSupport editingSupport) {
        // The defaultVisible and required flags are dropped here, so every added column is shown
        // and there is no column chooser.
        columns.add(new Column<>(name, description, style, getter, editingSupport));
    }

    /**
     * A column that shows its value as a check mark.
     */
    public void addBooleanColumn(String name, String description, int style, boolean defaultVisible, boolean required,
                                 Function<ELEMENT, Boolean> getter, EditingSupport editingSupport) {
        columns.add(new Column<>(name, description, style, element -> Boolean.TRUE.equals(getter.apply(element)) ? "\u2714" : "", editingSupport));
    }

    @SuppressWarnings("unchecked")
    public void createColumns(boolean pack) {
        for (Column<ELEMENT> column : columns) {
            // Only table viewers work in this stub, because a tree viewer fails this cast; the
            // platform's controller handles trees as well.
            TableViewerColumn viewerColumn = new TableViewerColumn((TableViewer) viewer, column.style);
            TableColumn tableColumn = viewerColumn.getColumn();
            tableColumn.setText(column.name);
            tableColumn.setToolTipText(column.description);
            tableColumn.setWidth(100);
            viewerColumn.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return column.text.apply((ELEMENT) element);
                }
            });
            viewerColumn.setEditingSupport(column.editingSupport);
            if (pack) {
                tableColumn.pack();
            }
        }
    }
}
