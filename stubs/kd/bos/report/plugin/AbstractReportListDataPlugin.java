// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.report.plugin;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * The source of a report's rows: the host calls query after the form plug-in's verifyQuery passes.
 */
public abstract class AbstractReportListDataPlugin {

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj);
}
