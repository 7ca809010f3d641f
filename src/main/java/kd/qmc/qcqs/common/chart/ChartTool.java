/*
 * Reads a report's chart rows once, in the constructor, and answers every later call from that
 * collection. getChartSelect and getOption serve the selector and a chart's settings,
 * drawChartByFlex fills a Chart control, and showSetting opens the settings dialog. Settings saved
 * in the dialog are seen only by a new ChartTool, since charts is never re-read.
 */
package kd.qmc.qcqs.common.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Chart;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表图表设置与绘制。图表设置为 qcqs_chartsetting 的行，每行一个图表，按顺序排列：图表名称、横轴
 * （不良处理报表为单个统计类型 xaxisselect，质量报表为逗号分隔的统计维度 mulxaxisselect）、是否关闭、是否选中。
 * 下拉框只列出未关闭的图表，getOption 与选中序号都按未关闭图表计数。
 */
public class ChartTool {

    public static final String QCQS_CHARTSETTING = "qcqs_chartsetting";//图表设置
    private final String reportFormId;
    private final DynamicObjectCollection charts;

    public ChartTool(IFormView view, String reportFormId) {
        this.reportFormId = reportFormId;
        this.charts = QueryServiceHelper.query(QCQS_CHARTSETTING, "name,xaxisselect,mulxaxisselect,disabled,selected",
                new QFilter("rptform", "=", reportFormId).toArray());
    }

    /**
     * 图表名称、选中图表在未关闭图表中的序号（未选中或选中的已关闭时为 0）与已关闭图表的序号
     */
    public ChartSelect getChartSelect() {
        List<String> names = new ArrayList<>(charts.size());
        List<Integer> checkIndex = new ArrayList<>();
        int selectedIndex = 0;
        for (int i = 0; i < charts.size(); i++) {
            DynamicObject chart = charts.get(i);
            names.add(chart.getString("name"));
            if (chart.getBoolean("disabled")) {
                checkIndex.add(i);
            } else if (chart.getBoolean("selected")) {
                // Subtracting the closed rows seen so far turns a full-list position into a
                // position among open charts. With rows a closed, b, c selected, and d closed and
                // selected, c gives 2 - 1 = 1 and d's flag is ignored. If several open rows are
                // selected, the last one wins.
                selectedIndex = i - checkIndex.size();
            }
        }
        ChartSelect chartSelect = new ChartSelect();
        chartSelect.setChartSelectList(names);
        chartSelect.setSelectedIndex(selectedIndex);
        chartSelect.setCheckIndex(checkIndex);
        return chartSelect;
    }

    /**
     * 第 index 个未关闭图表的设置
     */
    public Map<String, Object> getOption(int index) {
        List<DynamicObject> enabled = new ArrayList<>(charts.size());
        for (DynamicObject chart : charts) {
            if (!chart.getBoolean("disabled")) {
                enabled.add(chart);
            }
        }
        // index must lie within the open charts; with every chart closed, any index throws
        // IndexOutOfBoundsException.
        DynamicObject chart = enabled.get(index);
        Map<String, Object> option = new HashMap<>(4);
        option.put("name", chart.getString("name"));
        option.put("xaxisselect", chart.get("xaxisselect"));
        option.put("mulxaxisselect", chart.get("mulxaxisselect"));
        return option;
    }

    /**
     * 打开本报表的图表设置页面，关闭后回调插件
     */
    public void showSetting(AbstractFormPlugin plugin, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(QCQS_CHARTSETTING);
        Map<String, Object> params = new HashMap<>(1);
        params.put("rptform", reportFormId);
        showParameter.setCustomParams(params);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id QCQS_CHARTSETTING lets the plug-in's close callback tell this dialog
        // apart.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, QCQS_CHARTSETTING));
        view.showForm(showParameter);
    }

    /**
     * 在面板中绘制图表：图表名称、横轴标签与全部系列
     */
    public void drawChartByFlex(IFormView view, String panelKey, ChartFastData data) {
        Chart chart = view.getControl(panelKey);
        // data's chart index must be a position among open charts, because getOption counts only
        // those.
        chart.setName((String) getOption(data.getChartIndex()).get("name"));
        chart.setXAxisData(data.getXaxisData());
        chart.setSeries(data.getSeries());
    }
}
