/*
 * Configures the customer bad-product handling report on InsBadDealRptCommonPlugin, naming
 * qcqs_salebaddeal as source bill and qcqs_saleinsbaddealrpt_detail as detail list. Registration
 * adds an F7 listener to the custsearch control, and addFilters turns its value into a condition
 * on materialentry.customer. queryData loads SELECT_FIELDS through InsRptPluginHelper under the
 * counttype key, and dealResult aggregates with InsBadDealSaleRptData.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsBadDealSaleRptData;

/**
 * 销售不良品处理报表，按客户
 */
public class InsBadDealSaleRptPlugin extends InsBadDealRptCommonPlugin {

    /**
     * Each reference comes with its .number and .name subfields; materialentry.unit and
     * materialentry.unqualiqty end the list without subfields.
     */
    private static final String SELECT_FIELDS = "materialentry.unqualitype,materialentry.unqualitype.number,materialentry.unqualitype.name,"
            + "materialentry.newhandmode,materialentry.newhandmode.number,materialentry.newhandmode.name,"
            + "materialentry.customer,materialentry.customer.number,materialentry.customer.name,"
            + "materialentry.materielid,materialentry.materielid.number,materialentry.materielid.name,"
            + "materialentry.unit,materialentry.unqualiqty";

    @Override
    public void registerListener(EventObject e) {
        // The base registration runs first, so the common listeners are kept next to the customer
        // F7 listener.
        super.registerListener(e);
        InsRptPluginHelper.addBeforeF7SelectListener(this.getView(), this, "custsearch");
    }

    @Override
    public String getChartField() {
        return "customernov";
    }

    @Override
    public String getChartFieldName() {
        return "customername";
    }

    @Override
    public String getBillForm() {
        return "qcqs_salebaddeal";
    }

    @Override
    public String getListForm() {
        return "qcqs_saleinsbaddealrpt_detail";
    }

    @Override
    public List<QFilter> addFilters(List<QFilter> filters) {
        // The list passed in is changed in place and also returned.
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "custsearch", "materialentry.customer");
        return filters;
    }

    @Override
    public boolean queryData(List<QFilter> filters, ReportQueryParam queryParam) {
        // counttype must equal the key InsBadDealSaleRptDataPlugin reads from the custom
        // parameters.
        return InsRptPluginHelper.queryData(this.getBillForm(), SELECT_FIELDS, filters, queryParam, "counttype");
    }

    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult) {
        // This is the same routine the data plugin calls, so the rows match on both paths.
        return InsBadDealSaleRptData.dealResult(countType, dataresult);
    }

    // 以下为质量报表使用的接口成员，不良处理报表不用

    @Override
    public Map<Integer, Integer[]> getHideMap() {
        return null;
    }

    @Override
    public String[] getHideFields() {
        return null;
    }

    @Override
    public String[] getXname() {
        return null;
    }

    @Override
    public Map<Integer, Integer[]> getXim() {
        return null;
    }

    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult, List<Long> biztypes) {
        return null;
    }
}
