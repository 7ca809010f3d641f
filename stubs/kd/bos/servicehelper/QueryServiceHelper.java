// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Reads the in-memory store: the rows that pass every filter, in store order, with only the
 * selected properties.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : DataStore.rows(entityName)) {
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass = pass && (filter == null || filter.test(row));
            }
            if (pass) {
                Map<String, Object> selected = new LinkedHashMap<>();
                for (String field : selectFields.split(",")) {
                    selected.put(field.trim(), row.get(field.trim()));
                }
                result.add(new DynamicObject(selected));
            }
        }
        return result;
    }

    /**
     * The algo key only names the caller; every caller here passes no order.
     */
    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters);
    }
}
