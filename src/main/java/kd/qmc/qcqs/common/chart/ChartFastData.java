/*
 * Holds one chart's drawing data for ChartTool.drawChartByFlex: the x-axis labels, the series
 * values by name, and the chart index. That method resolves the index with getOption, so it counts
 * only charts that are not closed.
 */
package kd.qmc.qcqs.common.chart;

import java.util.Map;

/**
 * 图表数据：图表序号、横轴标签与各系列数值
 */
public class ChartFastData {
    private int chartIndex;
    private String[] xaxisData;
    private Map<String, Number[]> series;

    public int getChartIndex() {
        return chartIndex;
    }

    public void setChartIndex(int chartIndex) {
        this.chartIndex = chartIndex;
    }

    public String[] getXaxisData() {
        return xaxisData;
    }

    public void setXaxisData(String[] xaxisData) {
        this.xaxisData = xaxisData;
    }

    public Map<String, Number[]> getSeries() {
        return series;
    }

    public void setSeries(Map<String, Number[]> series) {
        this.series = series;
    }
}
