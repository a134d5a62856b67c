/*
 * Stand-in for the host platform's document value of a cell: a tree of nodes with properties.
 */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.io.InputStream;
import java.io.OutputStream;

public interface DBDDocument {

    /**
     * A property of the document, such as "id" or "createTime"; null when it has none.
     */
    Object getDocumentProperty(String name);

    Object getRootNode();

    void serializeDocument(DBRProgressMonitor monitor, OutputStream stream, String encoding) throws DBException;

    void updateDocument(DBRProgressMonitor monitor, InputStream stream, String encoding) throws DBException;
}
