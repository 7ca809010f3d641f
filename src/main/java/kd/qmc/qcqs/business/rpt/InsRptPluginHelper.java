/*
 * Shared helpers for report plug-ins. queryData splits a report's filters into plug-in parameters
 * and a bill query. addSearchFilter turns a multi-select search field into an in filter on a bill
 * property. addBeforeF7SelectListener hooks one selection listener onto several basedata fields.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表插件公用：查询单据、搜索字段过滤与基础资料选择监听
 */
public class InsRptPluginHelper {

    /**
     * 参数过滤（如 orgids、mulcounttype、counttype）不是单据属性：从过滤中取出放入自定义参数，供报表数据插件读取；
     * 其余过滤查询单据，结果放入自定义参数 queryDataSet
     */
    public static boolean queryData(String billForm, String selectFields, List<QFilter> filters, ReportQueryParam queryParam, String... paramKeys) {
        Map<String, Object> customParam = queryParam.getCustomParam();
        List<String> keys = Arrays.asList(paramKeys);
        // Removing through the iterator avoids a ConcurrentModificationException. The caller's
        // list is changed, so it must be modifiable, and afterwards it holds only bill filters.
        // With paramKeys counttype and filters [org in (100), counttype = 3], counttype 3 goes to
        // the custom parameters and only the org filter reaches the query.
        Iterator<QFilter> it = filters.iterator();
        while (it.hasNext()) {
            QFilter filter = it.next();
            if (keys.contains(filter.getProperty())) {
                customParam.put(filter.getProperty(), filter.getValue());
                it.remove();
            }
        }
        customParam.put("queryDataSet", QueryServiceHelper.query(billForm, selectFields, filters.toArray(new QFilter[0])));
        return true;
    }

    /**
     * 搜索字段有值时按所选id过滤单据属性
     */
    public static void addSearchFilter(IDataModel model, List<QFilter> filters, String field, String property) {
        DynamicObjectCollection value = (DynamicObjectCollection) model.getValue(field);
        // A null or empty selection adds no filter.
        if (value != null && !value.isEmpty()) {
            List<Long> ids = new ArrayList<>(value.size());
            for (DynamicObject d : value) {
                ids.add(d.getLong("fbasedataid_id"));
            }
            filters.add(new QFilter(property, "in", ids));
        }
    }

    /**
     * 注册报表自身搜索字段的基础资料选择监听
     */
    public static void addBeforeF7SelectListener(IFormView view, BeforeF7SelectListener listener, String... keys) {
        for (String key : keys) {
            BasedataEdit edit = view.getControl(key);
            // Keys with no such control on the view are skipped.
            if (edit != null) {
                edit.addBeforeF7SelectListener(listener);
            }
        }
    }
}
