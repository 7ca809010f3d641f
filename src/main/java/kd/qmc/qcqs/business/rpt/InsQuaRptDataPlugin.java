/*
 * Builds the grid data set from custom parameters mulcounttype, queryDataSet and orgids. It passes
 * the cast organisation list third to InsQuaRptData.dealResult, the routine the form plugin's
 * three-argument dealResult calls too.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportListDataPlugin;
import kd.qmc.qcqs.business.data.InsQuaRptData;

/**
 * 采购质量统计报表，按供应商：报表数据
 */
public class InsQuaRptDataPlugin extends AbstractReportListDataPlugin {

    @Override
    @SuppressWarnings("unchecked")
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        Map<String, Object> params = queryParam.getCustomParam();
        return InsQuaRptData.dealResult((String) params.get("mulcounttype"), (DynamicObjectCollection) params.get("queryDataSet"),
                (List<Long>) params.get("orgids"));
    }
}
