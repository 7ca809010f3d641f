/*
 * Builds the grid data set from custom parameters counttype and queryDataSet, which hold the count
 * type and the loaded bill rows. It hands both to InsBadDealManuRptData.dealResult, the routine
 * the form plugin also uses.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportListDataPlugin;
import kd.qmc.qcqs.business.data.InsBadDealManuRptData;

/**
 * 生产不良品处理报表，按责任单位班组，另可按生产车间、工序与责任车间：报表数据
 */
public class InsBadDealManuRptDataPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        Map<String, Object> params = queryParam.getCustomParam();
        return InsBadDealManuRptData.dealResult((String) params.get("counttype"), (DynamicObjectCollection) params.get("queryDataSet"));
    }
}
