// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SortAndFilterEvent;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

    public ReportQueryParam getQueryParam() {
        return ((FormView) getView()).getQueryParam();
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void setSortAndFilter(List<SortAndFilterEvent> list) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }
}
