/*
 * Configures the supplier quality statistics report on InsQuaRptCommonPlugin, naming
 * qcqs_incominspect as source bill and qcqs_insquarpt_detail as detail list. HIDE_FIELDS carries
 * 17 dimension columns, including baseunitv and modelnum. XNAME carries 21 chart labels without
 * those two. The supsearch control gets an F7 listener and becomes a matintoentity.supplier
 * condition. queryData loads SELECT_FIELDS under orgids and mulcounttype, and the three-argument
 * dealResult aggregates with InsQuaRptData.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsQuaRptData;

/**
 * 采购质量统计报表，按供应商
 */
public class InsQuaRptPlugin extends InsQuaRptCommonPlugin {

    /**
     * 统计维度列，顺序与 getHideMap() 的序号对应
     */
    private static final String[] HIDE_FIELDS = {"rptyear", "rptmonth", "rptdate", "orgnov", "orgname", "supplyorgnov", "supplyorgname", "suppliernov",
            "suppliername", "matgronov", "matgroname", "materialnov", "materialname", "baseunitv", "subinspectornov", "subinspectorname", "modelnum"};

    /**
     * 图表标签字段：0 到 14 为结果集前十五列，15 到 20 为编码列
     */
    private static final String[] XNAME = {"rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno", "supplyorgname", "supplierno", "suppliername",
            "matgrono", "matgroname", "materialno", "materialname", "subinspectorno", "subinspectorname",
            "orgnov", "supplyorgnov", "suppliernov", "matgronov", "materialnov", "subinspectornov"};

    /**
     * Header fields inspeenddate and org lead, then matintoentity references each with .number and
     * .name subfields. The material group and modelnum are read through materialid, and
     * samplingresult, materialqty, qualiqty and unqualiqty come last.
     */
    private static final String SELECT_FIELDS = "inspeenddate,org,org.number,org.name,matintoentity.supplyorg,"
            + "matintoentity.supplyorg.number,matintoentity.supplyorg.name,matintoentity.supplier,"
            + "matintoentity.supplier.number,matintoentity.supplier.name,matintoentity.materialid.group,"
            + "matintoentity.materialid.group.number,matintoentity.materialid.group.name,"
            + "matintoentity.materialid,matintoentity.materialid.number,matintoentity.materialid.name,"
            + "matintoentity.materialid.modelnum,matintoentity.subinspector,"
            + "matintoentity.subinspector.number,matintoentity.subinspector.name,matintoentity.unitfield,"
            + "matintoentity.unitfield.name,matintoentity.samplingresult,matintoentity.materialqty,"
            + "matintoentity.qualiqty,matintoentity.unqualiqty";

    @Override
    public void registerListener(EventObject e) {
        // The base registration runs first, so the common listeners remain when the supplier
        // listener is added.
        super.registerListener(e);
        InsRptPluginHelper.addBeforeF7SelectListener(this.getView(), this, "supsearch");
    }

    @Override
    public Map<Integer, Integer[]> getHideMap() {
        // A fresh InsQuaRptData is built on every call just to read its map.
        return new InsQuaRptData().getHideMap();
    }

    @Override
    public String[] getHideFields() {
        return HIDE_FIELDS;
    }

    @Override
    public String[] getXname() {
        return XNAME;
    }

    /**
     * 图表使用内置横轴映射
     */
    @Override
    public Map<Integer, Integer[]> getXim() {
        return null;
    }

    @Override
    public String getBillForm() {
        return "qcqs_incominspect";
    }

    @Override
    public String getListForm() {
        return "qcqs_insquarpt_detail";
    }

    @Override
    public List<QFilter> addFilters(List<QFilter> filters) {
        // Only the supplier condition is appended; the same list is returned.
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "supsearch", "matintoentity.supplier");
        return filters;
    }

    @Override
    public boolean queryData(List<QFilter> filters, ReportQueryParam queryParam) {
        // orgids and mulcounttype are the keys InsQuaRptDataPlugin reads back, so they must be
        // renamed together.
        return InsRptPluginHelper.queryData(this.getBillForm(), SELECT_FIELDS, filters, queryParam, "orgids", "mulcounttype");
    }

    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult, List<Long> biztypes) {
        // biztypes is filled in the same position where the data plugin passes orgids.
        return InsQuaRptData.dealResult(countType, dataresult, biztypes);
    }

    /**
     * 质量报表按组织取目标值，只用带组织的形式
     */
    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult) {
        return null;
    }
}
