/*
 * Example plug-in (not the product): a JSON document, kept as maps, lists and values, that a
 * cell holds directly or as text content.
 */
package example.documents;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDocument;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

public class JsonDocument implements DBDDocument {

    /**
     * Numbers are read as Long when whole and as Double otherwise, where Gson by default makes
     * every number a Double; so a 1000 read back from text prints as 1000, not 1000.0.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Object rootNode;
    private final Date createTime;
    @Nullable
    private final DBDContent content;

    public JsonDocument(Object rootNode, Date createTime) {
        this.rootNode = rootNode;
        this.createTime = createTime;
        this.content = null;
    }

    /**
     * A document over text content; an update writes the content too.
     */
    public JsonDocument(DBDContent content) {
        this.rootNode = GSON.fromJson(new String(content.getRawValue(), StandardCharsets.UTF_8), Object.class);
        this.createTime = null;
        this.content = content;
    }

    @Override
    public Object getDocumentProperty(String name) {
        switch (name) {
            case "id": return rootNode instanceof Map ? ((Map<?, ?>) rootNode).get("_id") : null;
            case "createTime": return createTime;
            default: return null;
        }
    }

    @Override
    public Object getRootNode() {
        return rootNode;
    }

    public String toJson() {
        return GSON.toJson(rootNode);
    }

    @Override
    public void serializeDocument(DBRProgressMonitor monitor, OutputStream stream, String encoding) throws DBException {
        try {
            stream.write(toJson().getBytes(Charset.forName(encoding)));
        } catch (IOException e) {
            throw new DBException("Cannot write the document", e);
        }
    }

    @Override
    public void updateDocument(DBRProgressMonitor monitor, InputStream stream, String encoding) throws DBException {
        try {
            rootNode = GSON.fromJson(new InputStreamReader(stream, Charset.forName(encoding)), Object.class);
        } catch (JsonParseException e) {
            throw new DBException("The document is not valid JSON: " + e.getMessage(), e);
        }
        if (content != null) {
            content.setRawValue(toJson().getBytes(StandardCharsets.UTF_8));
        }
    }
}
