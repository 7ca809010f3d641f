// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;

/**
 * A flat row keyed by the dotted property names that were selected, e.g.
 * "matintoentity.materialid.group.number". A property "x.id" reads "x" where the row has no "x.id".
 */
public class DynamicObject {
    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String property) {
        if (!values.containsKey(property) && property.endsWith(".id")) {
            return values.get(property.substring(0, property.length() - 3));
        }
        return values.get(property);
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = get(property);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String property) {
        return (Date) get(property);
    }

    public boolean getBoolean(String property) {
        Object value = get(property);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicObject && values.equals(((DynamicObject) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
