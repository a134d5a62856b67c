/*
 * Example plug-in (not the product): draws a JSON document as indented text; objects and arrays
 * collapse and expand by their state icon.
 */
package example.documents;

import com.renritor.ee.runtime.ui.resultset.IDocumentFrame;
import com.renritor.ee.runtime.ui.resultset.TextRenderer;

import java.util.List;
import java.util.Map;

public class JsonRenderer extends TextRenderer {

    private int line;

    public JsonRenderer(IDocumentFrame documentFrame) {
        super(documentFrame);
    }

    @Override
    protected void renderNode(TextProcessor textProcessor, Object node, int x, int y) {
        line = y;
        render(textProcessor, "", node, x);
    }

    private void render(TextProcessor processor, String prefix, Object node, int x) {
        if (node instanceof Map || node instanceof List) {
            boolean isMap = node instanceof Map;
            String close = isMap ? "}" : "]";
            boolean collapsed = isNodeCollapsed(node);
            processor.drawState(node, collapsed ? NodeState.collapsed : NodeState.expanded, x, line);
            if (collapsed) {
                processor.drawText(prefix + (isMap ? "{...}" : "[...]"), x + 2, line++, null);
                return;
            }
            processor.drawText(prefix + (isMap ? "{" : "["), x + 2, line++, null);
            if (isMap) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                    render(processor, "\"" + entry.getKey() + "\": ", entry.getValue(), x + MAP_INDENT);
                }
            } else {
                for (Object item : (List<?>) node) {
                    render(processor, "", item, x + MAP_INDENT);
                }
            }
            processor.drawText(close, x + 2, line++, null);
        } else {
            processor.drawText(prefix + (node instanceof String ? "\"" + node + "\"" : String.valueOf(node)), x + 2, line++, null);
        }
    }
}
