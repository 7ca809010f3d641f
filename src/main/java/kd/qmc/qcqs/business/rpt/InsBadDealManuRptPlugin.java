/*
 * Configures the production bad-product handling report on InsBadDealRptCommonPlugin, with
 * qcqs_manubaddeal as source bill and qcqs_manuinsbaddealrpt_detail as detail list. Four search
 * controls get F7 listeners at registration, and addFilters turns their values into conditions on
 * materialentry fields. queryData loads SELECT_FIELDS through InsRptPluginHelper under the
 * counttype key, and dealResult aggregates the rows with InsBadDealManuRptData.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsBadDealManuRptData;

/**
 * 生产不良品处理报表，按责任单位班组，另可按生产车间、工序与责任车间
 */
public class InsBadDealManuRptPlugin extends InsBadDealRptCommonPlugin {

    /**
     * Each reference (unqualitype, newhandmode, oprworkcenter, oprworkshop, productionworkshop,
     * oproperation, materielid) is selected with its .number and .name subfields. The list ends
     * with materialentry.unit and materialentry.unqualiqty, which have no subfields.
     */
    private static final String SELECT_FIELDS = "materialentry.unqualitype,materialentry.unqualitype.number,materialentry.unqualitype.name,"
            + "materialentry.newhandmode,materialentry.newhandmode.number,materialentry.newhandmode.name,"
            + "materialentry.oprworkcenter,materialentry.oprworkcenter.number,"
            + "materialentry.oprworkcenter.name,materialentry.oprworkshop,"
            + "materialentry.oprworkshop.number,materialentry.oprworkshop.name,"
            + "materialentry.productionworkshop,materialentry.productionworkshop.number,"
            + "materialentry.productionworkshop.name,materialentry.oproperation,"
            + "materialentry.oproperation.number,materialentry.oproperation.name,"
            + "materialentry.materielid,materialentry.materielid.number,materialentry.materielid.name,"
            + "materialentry.unit,materialentry.unqualiqty";

    @Override
    public void registerListener(EventObject e) {
        // Calling the base registration first keeps the common plugin's listeners before the four
        // search controls are added.
        super.registerListener(e);
        InsRptPluginHelper.addBeforeF7SelectListener(this.getView(), this, "oprworkshopsearch", "oproperationsearch", "centersearch", "productionsearch");
    }

    @Override
    public String getChartField() {
        return "oprworkcenternov";
    }

    @Override
    public String getChartFieldName() {
        return "oprworkcentername";
    }

    @Override
    public String getBillForm() {
        return "qcqs_manubaddeal";
    }

    @Override
    public String getListForm() {
        return "qcqs_manuinsbaddealrpt_detail";
    }

    @Override
    public List<QFilter> addFilters(List<QFilter> filters) {
        // All four calls work on one list. centersearch filters materialentry.oprworkcenter and
        // productionsearch filters materialentry.productionworkshop, so control keys do not match
        // field names one to one.
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "oprworkshopsearch", "materialentry.oprworkshop");
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "oproperationsearch", "materialentry.oproperation");
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "centersearch", "materialentry.oprworkcenter");
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "productionsearch", "materialentry.productionworkshop");
        return filters;
    }

    @Override
    public boolean queryData(List<QFilter> filters, ReportQueryParam queryParam) {
        // counttype must match the key InsBadDealManuRptDataPlugin reads from the custom
        // parameters.
        return InsRptPluginHelper.queryData(this.getBillForm(), SELECT_FIELDS, filters, queryParam, "counttype");
    }

    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult) {
        // Uses the same routine as InsBadDealManuRptDataPlugin, so both paths give identical rows.
        return InsBadDealManuRptData.dealResult(countType, dataresult);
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
