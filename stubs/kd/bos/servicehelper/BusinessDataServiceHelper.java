// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * The whole store row whose id is pk, or null.
     */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        QFilter filter = new QFilter("id", "=", pk);
        return DataStore.rows(entityName).stream().filter(filter::test).findFirst().orElse(null);
    }
}
