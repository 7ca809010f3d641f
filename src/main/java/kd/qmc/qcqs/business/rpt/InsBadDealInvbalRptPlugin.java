/*
 * Configures the warehouse bad-product handling report on InsBadDealRptCommonPlugin, naming
 * qcqs_invbaddeal as source bill and qcqs_invbalinsbaddealrpt_detail as detail list. At
 * registration it adds an F7 listener to the warehousearch control, and addFilters turns that
 * control's value into a condition on materialentry.warehouse. queryData loads SELECT_FIELDS
 * through InsRptPluginHelper under the counttype key, and dealResult aggregates the rows with
 * InsBadDealInvbalRptData.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsBadDealInvbalRptData;

/**
 * 库存不良品处理报表，按仓库
 */
public class InsBadDealInvbalRptPlugin extends InsBadDealRptCommonPlugin {

    /**
     * Each base-data reference is selected with its .number and .name subfields;
     * materialentry.unit and materialentry.unqualiqty end the list without subfields.
     */
    private static final String SELECT_FIELDS = "materialentry.unqualitype,materialentry.unqualitype.number,materialentry.unqualitype.name,"
            + "materialentry.newhandmode,materialentry.newhandmode.number,materialentry.newhandmode.name,"
            + "materialentry.warehouse,materialentry.warehouse.number,materialentry.warehouse.name,"
            + "materialentry.materielid,materialentry.materielid.number,materialentry.materielid.name,"
            + "materialentry.unit,materialentry.unqualiqty";

    @Override
    public void registerListener(EventObject e) {
        // The base registration runs first so the common plugin's listeners are kept; leaving this
        // call out would drop them.
        super.registerListener(e);
        InsRptPluginHelper.addBeforeF7SelectListener(this.getView(), this, "warehousearch");
    }

    @Override
    public String getChartField() {
        return "warehousenov";
    }

    @Override
    public String getChartFieldName() {
        return "warehousename";
    }

    @Override
    public String getBillForm() {
        return "qcqs_invbaddeal";
    }

    @Override
    public String getListForm() {
        return "qcqs_invbalinsbaddealrpt_detail";
    }

    @Override
    public List<QFilter> addFilters(List<QFilter> filters) {
        // The list passed in is changed in place and also returned, so callers may use either one.
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "warehousearch", "materialentry.warehouse");
        return filters;
    }

    @Override
    public boolean queryData(List<QFilter> filters, ReportQueryParam queryParam) {
        // counttype is the same key InsBadDealInvbalRptDataPlugin reads from the custom
        // parameters, so a rename must be made on both sides.
        return InsRptPluginHelper.queryData(this.getBillForm(), SELECT_FIELDS, filters, queryParam, "counttype");
    }

    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult) {
        // Shares one aggregation routine with the data plugin, so the form and the grid build rows
        // the same way.
        return InsBadDealInvbalRptData.dealResult(countType, dataresult);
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
