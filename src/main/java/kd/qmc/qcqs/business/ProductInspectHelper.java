/*
 * Builds a QFilter on organization ids from a collection of quality inspection orgs, for filtering
 * production-sourced documents. getFilterProductDep checks each org with isProductOrg. For a
 * production org it asks getWorkShopOrg for the org ids of active workshops set up under it, and
 * falls back to getAssDeptOrg for the org's administrative relation. For any other org it asks
 * getAssDeptOrg only. Each result is OR-ed into one accumulated filter. Every helper returns null
 * when its query finds nothing, and any org that yields no ids makes the main method return null
 * at once, even if earlier orgs matched.
 */
package kd.qmc.qcqs.business;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 生产来源业务对象单据检验单助手
 *
 */
public class ProductInspectHelper {

    /**
     * Entity name of the workshop setup base data queried by getWorkShopOrg; WORKSHOPORG is the
     * field read from it, and BOS_ORG is the org entity read by isProductOrg.
     */
    public final static String MPDM_WORKSHOPSETUP = "mpdm_workshopsetup";//车间信息
    public final static String WORKSHOPORG = "workshoporg";//车间组织
    public final static String BOS_ORG = "bos_org";//组织

    /**
     * 根据质检组获取组织并获取相关车间组织过滤
     * @param orgCollection 质检组
     * @return 过滤
     */
    public static QFilter getFilterProductDep(DynamicObjectCollection orgCollection) {
        // Walks the quality orgs in order and builds one filter. Production orgs are OR-ed in as
        // workshop orgs, falling back to admin orgs. Non-production orgs are OR-ed in as admin
        // orgs. A null return means no usable filter; an empty collection also returns null.
        QFilter qfilters = null;
        // Example: org A (production, active workshops under orgs 11 and 12) then org B (not
        // production, admin relation 20 and 21) give id in (11, 12) OR id in (20, 21).
        for (DynamicObject object : orgCollection) {
            //质检组织
            Long orgID = object.getLong("fbasedataid_id");
            // Each org costs one bos_org query here plus one or two more queries below, so the
            // number of queries grows with the size of the collection.
            boolean ispdOrg = ProductInspectHelper.isProductOrg(orgID);
            //若为生产组织则找出车间组织并包含行政组织
            if (ispdOrg) {
                //qfilters为当前过滤，若不为空则取穿插过滤
                if (qfilters != null) {
                    // Workshop orgs are tried first; the admin relation is used only when the org
                    // has no active workshop.
                    QFilter workShopOrgFilter = getWorkShopOrg(orgID);
                    if (null == workShopOrgFilter) {
                        //再取行政
                        workShopOrgFilter = getAssDeptOrg(orgID);
                        if (null == workShopOrgFilter) {
                            //都没有则清空过滤并跳出循环
                            qfilters = null;
                            break;
                        }
                    }
                    qfilters.or(workShopOrgFilter);
                    //若qfilters为空则找到第一个车间对应组织并添加
                } else {
                    // For the first accepted org, the filter object returned by the helper becomes
                    // the accumulator that later orgs are OR-ed into.
                    QFilter workShopOrgFilter = ProductInspectHelper.getWorkShopOrg(orgID);
                    if (workShopOrgFilter != null) {
                        qfilters = workShopOrgFilter;
                    } else {
                        // Whether this fallback finds ids decides between keeping it as the start
                        // of the filter and stopping with null.
                        qfilters = ProductInspectHelper.getAssDeptOrg(orgID);
                        if(qfilters != null){
                        	continue;
                        }else{
                        	break;
                        }
                    }
                }
            } else {
                //若为非生产组织，则判断qfilters是否为空
                // 若为空第一条则取质检组织
                if (qfilters == null) {
                    // A non-production org contributes only its administrative org relation and
                    // never workshops.
                    QFilter assDeptOrgFilter = ProductInspectHelper.getAssDeptOrg(orgID);
                    if (null != assDeptOrgFilter) {
                        qfilters = assDeptOrgFilter;
                    } else {
                        break;
                    }
                } else {
                    QFilter assDeptOrgFilter = getAssDeptOrg(orgID);
                    if (null != assDeptOrgFilter) {
                        // Non-production orgs widen the filter with OR, as production orgs do.
                        qfilters.or(assDeptOrgFilter);
                    } else {
                        qfilters = null;
                        break;
                    }
                }
            }
        }
        // Null here means either the collection was empty or some org produced no ids.
        return qfilters;
    }

    /**
     * 根据车间id获取质检组所对应车间组织
     *
     * @param orgID 质检组id
     * @return 组织
     */
    private static QFilter getWorkShopOrg(Long orgID) {
        QFilter qfilters = null;
        //车间有效才可以用
        QFilter wsQFilter = BaseDataServiceHelper.getBaseDataFilter(ProductInspectHelper.MPDM_WORKSHOPSETUP, orgID);
        wsQFilter.and(new QFilter("status", "=", "C"));
        wsQFilter.and(new QFilter("enable", "=", "1"));
        //查询车间组织
        DynamicObjectCollection workColl = QueryServiceHelper.query(ProductInspectHelper.MPDM_WORKSHOPSETUP, WORKSHOPORG,
                new QFilter[]{wsQFilter});
        //若有车间则去组织
        if (!workColl.isEmpty()) {
            // The set drops duplicates when several workshops point at the same org, e.g.
            // workshops under orgs 11, 11 and 12 give id in (11, 12).
            Set<Long> idSet = new HashSet<>(workColl.size());
            for (int i = 0; i < workColl.size(); i++) {
                DynamicObject obj = workColl.get(i);
                // The workshop org field is read as a string and parsed to Long.
                idSet.add(Long.valueOf(obj.getString(WORKSHOPORG)));
            }
            qfilters = new QFilter("id", "in", new ArrayList<>(idSet));
        }
        // Null when no active workshop exists, which the caller takes as the signal to try the
        // admin relation.
        return qfilters;
    }

    /**
     * 根据组织id获取行政组织
     *
     * @param orgID 组织id
     * @return 行政
     */
    private static QFilter getAssDeptOrg(Long orgID) {
        QFilter qfilters = null;
        List<Long> orgIds = new ArrayList<Long>();
        orgIds.add(orgID);
        // The org service is looked up again on every call.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        //包含下级行政
        List<Long> relationOrgIds = orgService.getAdminOrgRelation(orgIds, true);
        // An empty relation list gives null, which makes getFilterProductDep return null.
        if (!relationOrgIds.isEmpty()) {
            qfilters = new QFilter("id", "in", relationOrgIds);
        }
        return qfilters;
    }


    /**
     * 判断申请组织是否为生产组织
     *
     * @param applyOrgID 申请组织ID
     * @return true:是生产组织; false: 不是生产组织
     */
    private static boolean isProductOrg(Long applyOrgID) {
        // Defaults to false, so an id with no bos_org row counts as non-production.
        boolean ispdOrg = false;
        // 判断申请组织是否是生产组织
        DynamicObjectCollection coll = QueryServiceHelper.query(BOS_ORG, "fisproduce",
                new QFilter("id", "=", applyOrgID).toArray());
        if (coll.size() > 0) {
            DynamicObject dyncObj = coll.get(0);
            ispdOrg = dyncObj.getBoolean("fisproduce");
        }
        return ispdOrg;
    }


}
