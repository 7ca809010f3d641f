// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A list of an entity's bills: setting its filters lists the store rows that pass them, with the
 * list's fields.
 */
public class BillList extends Control {
    private final String entityId;
    private final String listFields;
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public BillList(String key, String entityId, String listFields) {
        super(key);
        this.entityId = entityId;
        this.listFields = listFields;
    }

    public void setFilters(List<QFilter> filters) {
        rows = QueryServiceHelper.query(entityId, listFields, filters.toArray(new QFilter[0]));
    }

    public String getListFields() {
        return listFields;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }
}
