/*
 * Example plug-in (not the product): the document presentation of JSON documents.
 */
package example.documents;

import com.renritor.ee.runtime.ui.resultset.AbstractDocumentPresentation;
import com.renritor.ee.runtime.ui.resultset.IDocumentFrame;
import com.renritor.ee.runtime.ui.resultset.IDocumentRenderer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.ui.editors.StringEditorInput;
import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;

public class ExamplePresentation extends AbstractDocumentPresentation {

    @NotNull
    @Override
    protected IDocumentRenderer createRenderer(@NotNull IDocumentFrame frame) {
        return new JsonRenderer(frame);
    }

    @NotNull
    @Override
    protected IEditorInput createEditorInput(@NotNull DBDDocument document) {
        return new StringEditorInput("Document", new String(convertDocumentToData(document), StandardCharsets.UTF_8));
    }

    @NotNull
    @Override
    protected IEditorPart createEditorPart() {
        return new BaseTextEditor();
    }

    @NotNull
    @Override
    public DBDDocument createDocumentFromContent(@NotNull DBDContent content) {
        return new JsonDocument(content);
    }

    @NotNull
    @Override
    protected DBDDocument createNewDocument() {
        return new JsonDocument(new LinkedHashMap<>(), new Date());
    }
}
