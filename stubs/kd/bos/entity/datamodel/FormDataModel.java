// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * The form's values. A basedata field reads as a collection of entries with fbasedataid_id, empty
 * when cleared; a combo field holds its value as text. A real change fires propertyChanged.
 */
public class FormDataModel implements IDataModel {
    private final Map<String, String> fieldTypes;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Object> values = new HashMap<>();

    public FormDataModel(Map<String, String> fieldTypes, Consumer<PropertyChangedArgs> listener) {
        this.fieldTypes = fieldTypes;
        this.listener = listener;
    }

    @Override
    public Object getValue(String key) {
        return values.containsKey(key) || !"BasedataEdit".equals(fieldTypes.get(key)) ? values.get(key) : new DynamicObjectCollection();
    }

    @Override
    public void setValue(String key, Object value) {
        Object newValue = value;
        if ("BasedataEdit".equals(fieldTypes.get(key))) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            Collection<?> ids = value == null ? List.of() : value instanceof Object[] ? Arrays.asList((Object[]) value)
                    : value instanceof Collection ? (Collection<?>) value : List.of(value);
            for (Object id : ids) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("fbasedataid_id", Long.valueOf(id.toString()));
                entries.add(new DynamicObject(entry));
            }
            newValue = entries;
        } else if ("ComboEdit".equals(fieldTypes.get(key)) && value != null) {
            newValue = value.toString();
        }
        Object oldValue = getValue(key);
        values.put(key, newValue);
        if (!Objects.equals(oldValue, newValue)) {
            listener.accept(new PropertyChangedArgs(() -> key, new ChangeData[]{new ChangeData(newValue, oldValue)}));
        }
    }

    /**
     * The stand-in keeps no dirty flag: nothing here asks whether the user has edited the form.
     */
    @Override
    public void setDataChanged(boolean dataChanged) {
    }
}
