/*
 * STAND-IN for the WebT client's FML32 field buffer, which cannot be had here: fields kept by
 * name in the order they were created, each holding a list of values.
 */
package tmax.webt.io;

import fml32.fmlcyber;
import java.util.LinkedHashMap;
import java.util.Map;

public class TuxBufferImpl {
    private fmlcyber fieldTable;
    private Map<String, WebtField> fields = new LinkedHashMap<String, WebtField>();

    public TuxBufferImpl(fmlcyber fieldTable) {
        this.fieldTable = fieldTable;
    }

    public fmlcyber getFieldTable() {
        return fieldTable;
    }

    /** The field of that name, made empty if the buffer has none yet. */
    public WebtField createField(String name) {
        WebtField field = fields.get(name);
        if (field == null) {
            field = new WebtField();
            fields.put(name, field);
        }
        return field;
    }

    /** The field of that name, or null. */
    public WebtField getField(String name) {
        return fields.get(name);
    }

    public String toString() {
        return fields.toString();
    }
}
