/*
 * Configures the production quality statistics report on InsQuaRptCommonPlugin, with
 * qcqs_manuinspect as source bill and qcqs_manuinsquarpt_detail as detail list. HIDE_FIELDS holds
 * 17 dimension columns and XNAME 21 chart labels. Unlike the other quality reports, this plugin
 * returns its own axis map from getXim, pointing each dimension at XNAME positions. addFilters
 * reads four search controls, queryData loads SELECT_FIELDS under orgids and mulcounttype, and the
 * three-argument dealResult aggregates via InsQuaManuRptData.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.business.data.InsQuaManuRptData;

/**
 * 生产质量统计报表，按检验工位
 */
public class InsQuaManuRptPlugin extends InsQuaRptCommonPlugin {

    /**
     * 统计维度列，顺序与 getHideMap() 的序号对应
     */
    private static final String[] HIDE_FIELDS = {"rptyear", "rptmonth", "rptdate", "orgnov", "orgname", "supplyorgnov", "supplyorgname", "oprworkcenternov",
            "oprworkcentername", "matgronov", "matgroname", "materialnov", "materialname", "baseunitv", "subinspectornov", "subinspectorname", "modelnum"};

    /**
     * 图表标签字段：0 到 14 为结果集前十五列，15 到 20 为编码列
     */
    private static final String[] XNAME = {"rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno", "supplyorgname", "oprworkcenterno", "oprworkcentername",
            "matgrono", "matgroname", "materialno", "materialname", "subinspectorno", "subinspectorname",
            "orgnov", "supplyorgnov", "oprworkcenternov", "matgronov", "materialnov", "subinspectornov"};

    /**
     * Beyond the common header and material fields, the list adds oprworkcenter, oprworkshop,
     * productionworkshop and oproperation with subfields. It also selects processseq and
     * operationno as plain values and qroute with its number and name.
     */
    private static final String SELECT_FIELDS = "inspeenddate,org,org.number,org.name,matintoentity.supplyorg,"
            + "matintoentity.supplyorg.number,matintoentity.supplyorg.name,matintoentity.oprworkcenter,"
            + "matintoentity.oprworkcenter.number,matintoentity.oprworkcenter.name,"
            + "matintoentity.oprworkshop,matintoentity.oprworkshop.number,matintoentity.oprworkshop.name,"
            + "matintoentity.processseq,matintoentity.operationno,matintoentity.qroute,"
            + "matintoentity.qroute.number,matintoentity.qroute.name,matintoentity.productionworkshop,"
            + "matintoentity.productionworkshop.number,matintoentity.productionworkshop.name,"
            + "matintoentity.oproperation,matintoentity.oproperation.number,"
            + "matintoentity.oproperation.name,matintoentity.materialid.group,"
            + "matintoentity.materialid.group.number,matintoentity.materialid.group.name,"
            + "matintoentity.materialid,matintoentity.materialid.number,matintoentity.materialid.name,"
            + "matintoentity.materialid.modelnum,matintoentity.subinspector,"
            + "matintoentity.subinspector.number,matintoentity.subinspector.name,matintoentity.unitfield,"
            + "matintoentity.unitfield.name,matintoentity.samplingresult,matintoentity.materialqty,"
            + "matintoentity.qualiqty,matintoentity.unqualiqty";

    @Override
    public Map<Integer, Integer[]> getHideMap() {
        // A new InsQuaManuRptData is created on every call only to read its map.
        return new InsQuaManuRptData().getHideMap();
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
     * 图表横轴：统计维度对应 getXname() 中的标签字段，8 为检验工位
     */
    @Override
    public Map<Integer, Integer[]> getXim() {
        // A capacity of 9 gives a table of 16 buckets with a resize threshold of 12, so the nine
        // puts never resize it.
        Map<Integer, Integer[]> im = new HashMap<>(9);
        // Keys 1 to 3 use date parts only: 1 gives XNAME[0] rptyear, 2 gives rptyear and rptmonth,
        // and 3 gives rptdate.
        im.put(1, new Integer[]{0});
        im.put(2, new Integer[]{0, 1});
        im.put(3, new Integer[]{2});
        // From key 4 on, each value pairs a code column from XNAME positions 15 to 20 with a name
        // column from 0 to 14. For example, 4 gives {15, 4}, which is orgnov and orgname.
        im.put(4, new Integer[]{15, 4});
        im.put(5, new Integer[]{16, 6});
        im.put(6, new Integer[]{18, 10});
        im.put(7, new Integer[]{19, 12});
        // Key 8 gives XNAME[17] oprworkcenternov and XNAME[8] oprworkcentername. Keys 6 and 7 come
        // before it but point to later columns (matgro, material), so key order is not column
        // order.
        im.put(8, new Integer[]{17, 8});
        im.put(9, new Integer[]{20, 14});
        return im;
    }

    @Override
    public String getBillForm() {
        return "qcqs_manuinspect";
    }

    @Override
    public String getListForm() {
        return "qcqs_manuinsquarpt_detail";
    }

    @Override
    public List<QFilter> addFilters(List<QFilter> filters) {
        // All four calls add to one list. centersearch filters matintoentity.oprworkcenter and
        // productionsearch filters matintoentity.productionworkshop, so control keys and field
        // names differ.
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "oprworkshopsearch", "matintoentity.oprworkshop");
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "oproperationsearch", "matintoentity.oproperation");
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "centersearch", "matintoentity.oprworkcenter");
        InsRptPluginHelper.addSearchFilter(this.getModel(), filters, "productionsearch", "matintoentity.productionworkshop");
        return filters;
    }

    @Override
    public boolean queryData(List<QFilter> filters, ReportQueryParam queryParam) {
        // orgids and mulcounttype must match the keys InsQuaManuRptDataPlugin reads from the
        // custom parameters.
        return InsRptPluginHelper.queryData(this.getBillForm(), SELECT_FIELDS, filters, queryParam, "orgids", "mulcounttype");
    }

    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult, List<Long> biztypes) {
        // biztypes sits where the data plugin passes the orgids list.
        return InsQuaManuRptData.dealResult(countType, dataresult, biztypes);
    }

    /**
     * 质量报表按组织取目标值，只用带组织的形式
     */
    @Override
    public DataSet dealResult(String countType, DynamicObjectCollection dataresult) {
        return null;
    }
}
