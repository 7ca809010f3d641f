/*
 * Configures the supplier bad-product handling report on InsBadDealRptCommonPlugin, naming
 * qcqs_purbaddeal as source bill and qcqs_insbaddealrpt_detail as detail list. Registration adds
 * an F7 listener to the supsearch control, and addFilters turns its value into a condition on
 * materialentry.supplier. queryData loads SELECT_FIELDS through InsRptPluginHelper under the
 * counttype key, and dealResult aggregates with InsBadDealRptData.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsBadDealRptData;

/**
 * 采购不良品处理报表，按供应商
 */
public class InsBadDealRptPlugin extends InsBadDealRptCommonPlugin {

    /**
     * Every reference is selected with its .number and .name subfields; materialentry.unit and
     * materialentry.unqualiqty close the list as plain fields.
     */
    private static final String SELECT_FIELDS = "materialentry.unqualitype,materialentry.unqualitype.number,materialentry.unqualitype.name,"
            + "materialentry.newhandmode,materialentry.newhandmode.number,materialentry.newhandmode.name,"
            + "materialentry.supplier,materialentry.supplier.number,materialentry.supplier.name,"
            + "materialentry.materielid,materialentry.materielid.number,materialentry.materielid.name,"
            + "materialentry.unit,materialentry.unqualiqty";

    @Override
    public void registerListener(EventObject e) {
        // The base registration runs first, so the common listeners stay registered alongside the
        // supplier F7 listener.
        super.registerListener(e);
        InsRptPluginHelper.addBeforeF7SelectListener(this.getView(), this, "supsearch");
    }

    @Override
    public String getChartField() {
        return "suppliernov";
    }

    @Override
    public String getChartFieldName() {
        return "suppliername";
    }

    @Override
    public String getBillForm() {
        return "qcqs_purbaddeal";
    }

    @Override
    public String getListForm() {
        return "qcqs_insbaddealrpt_detail";
    }

    @Override
    public List<QFilter> addFilters(List<QFilter> filters) {
        // The same list is changed in place and returned.
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "supsearch", "materialentry.supplier");
        return filters;
    }

    @Override
    public boolean queryData(List<QFilter> filters, ReportQueryParam queryParam) {
        // counttype is the key InsBadDealRptDataPlugin reads back, so both must be renamed
        // together.
        return InsRptPluginHelper.queryData(this.getBillForm(), SELECT_FIELDS, filters, queryParam, "counttype");
    }

    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult) {
        // The form and the data plugin share InsBadDealRptData.dealResult, so both produce the
        // same rows.
        return InsBadDealRptData.dealResult(countType, dataresult);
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
