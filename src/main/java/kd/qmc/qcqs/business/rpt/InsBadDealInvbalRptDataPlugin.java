/*
 * Builds the grid data set by taking the count type from custom parameter counttype and the loaded
 * bill rows from queryDataSet. It passes both to InsBadDealInvbalRptData.dealResult, the same
 * routine the form plugin's dealResult calls.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportListDataPlugin;
import kd.qmc.qcqs.business.data.InsBadDealInvbalRptData;

/**
 * 库存不良品处理报表，按仓库：报表数据
 */
public class InsBadDealInvbalRptDataPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        Map<String, Object> params = queryParam.getCustomParam();
        return InsBadDealInvbalRptData.dealResult((String) params.get("counttype"), (DynamicObjectCollection) params.get("queryDataSet"));
    }
}
