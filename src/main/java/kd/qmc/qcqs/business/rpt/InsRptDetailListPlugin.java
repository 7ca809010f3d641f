/*
 * Drill-down list page shared by the reports: after new data is created, it takes the QFilter list
 * the opener passed as custom parameter filters and applies it to the billlistap list control.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;

/**
 * 报表下钻明细：列出符合报表传入过滤的单据，各报表的明细页面共用
 */
public class InsRptDetailListPlugin extends AbstractFormPlugin {

    @Override
    @SuppressWarnings("unchecked")
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<QFilter> filters = (List<QFilter>) this.getView().getFormShowParameter().getCustomParam("filters");
        BillList billList = this.getControl("billlistap");
        billList.setFilters(filters);
    }
}
