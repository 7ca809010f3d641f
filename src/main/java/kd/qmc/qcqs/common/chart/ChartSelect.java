/*
 * Result of ChartTool.getChartSelect: the names of all chart rows in order, closed ones included;
 * the selected chart's position, counted among open charts only; and the positions of closed
 * charts in the full list.
 */
package kd.qmc.qcqs.common.chart;

import java.util.List;

/**
 * 图表下拉选择：图表名称、当前选中序号与已关闭图表的序号
 */
public class ChartSelect {
    private List<String> chartSelectList;
    private Integer selectedIndex;
    private List<Integer> checkIndex;

    public List<String> getChartSelectList() {
        return chartSelectList;
    }

    public void setChartSelectList(List<String> chartSelectList) {
        this.chartSelectList = chartSelectList;
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public List<Integer> getCheckIndex() {
        return checkIndex;
    }

    public void setCheckIndex(List<Integer> checkIndex) {
        this.checkIndex = checkIndex;
    }
}
