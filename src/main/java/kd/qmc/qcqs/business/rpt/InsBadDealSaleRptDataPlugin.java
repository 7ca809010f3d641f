/*
 * Builds the grid data set from custom parameters counttype and queryDataSet, which hold the count
 * type and the loaded rows. It passes them to InsBadDealSaleRptData.dealResult, the routine the
 * form plugin also calls.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportListDataPlugin;
import kd.qmc.qcqs.business.data.InsBadDealSaleRptData;

/**
 * 销售不良品处理报表，按客户：报表数据
 */
public class InsBadDealSaleRptDataPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        Map<String, Object> params = queryParam.getCustomParam();
        return InsBadDealSaleRptData.dealResult((String) params.get("counttype"), (DynamicObjectCollection) params.get("queryDataSet"));
    }
}
