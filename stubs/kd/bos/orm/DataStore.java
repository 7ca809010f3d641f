// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The in-memory data store: entity id to its rows, each a flat map keyed by dotted property names.
 * The runner and the tests fill it.
 */
public class DataStore {
    private static final Map<String, List<DynamicObject>> ENTITIES = new HashMap<>();

    public static void put(String entityId, List<Map<String, Object>> rows) {
        List<DynamicObject> list = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            list.add(new DynamicObject(new HashMap<>(row)));
        }
        ENTITIES.put(entityId, list);
    }

    public static void clear() {
        ENTITIES.clear();
    }

    public static List<DynamicObject> rows(String entityId) {
        return ENTITIES.getOrDefault(entityId, List.of());
    }
}
