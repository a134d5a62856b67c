/*
 * Example plug-in (not the product): a cell's text content.
 */
package example.documents;

import org.jkiss.dbeaver.model.data.DBDContent;

import java.nio.charset.StandardCharsets;

public class JsonContent implements DBDContent {

    private byte[] value;

    public JsonContent(String text) {
        this.value = text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getRawValue() {
        return value;
    }

    @Override
    public void setRawValue(byte[] value) {
        this.value = value;
    }
}
