/*
 * Reads target values from qcbd_targetconf for one report form and a set of organisations, and
 * returns a map for each organisation id holding the five TARGETS fields. The single-organisation
 * overload wraps its id in an array, calls the array overload and returns an empty map when no row
 * matched.
 */
package kd.qmc.qcbd.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表目标值配置：按报表与组织配置的批合格率、批不良率、合格率、不良率与 PPM 目标值，组织 -1 为默认配置
 */
public class TargetConfUtil {

    public static final String QCBD_TARGETCONF = "qcbd_targetconf";//目标值配置
    private static final String[] TARGETS = {"batchpassrate", "batchunpassrate", "passrate", "unpassrate", "ppmtarget"};

    /**
     * 取各组织的目标值，未配置的组织不在结果中
     */
    public static Map<Long, Map<String, Object>> getTarget(String formId, Object[] orgIds) {
        Map<Long, Map<String, Object>> targetMap = new HashMap<>(orgIds.length);
        QFilter filter = new QFilter("rptform", "=", formId).and(new QFilter("org", "in", orgIds));
        for (DynamicObject conf : QueryServiceHelper.query(QCBD_TARGETCONF, "org," + String.join(",", TARGETS), filter.toArray())) {
            Map<String, Object> target = new HashMap<>(TARGETS.length);
            for (String key : TARGETS) {
                target.put(key, conf.get(key));
            }
            // If several rows share an org, each put replaces the previous one, so only the last
            // row returned is kept for that organisation.
            targetMap.put(conf.getLong("org"), target);
        }
        return targetMap;
    }

    /**
     * 取单个组织的目标值，未配置时为空
     */
    public static Map<String, Object> getTarget(String formId, Long orgId) {
        return getTarget(formId, new Object[]{orgId}).getOrDefault(orgId, new HashMap<>(0));
    }
}
