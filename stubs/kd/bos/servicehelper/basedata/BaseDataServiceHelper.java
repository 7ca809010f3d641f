// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /**
     * Basedata an org may use: what it created, and what is shared with every org (ctrlstrategy 5).
     */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId).or("ctrlstrategy", "=", "5");
    }
}
