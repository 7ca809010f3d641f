// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form.chart;

import java.util.Map;

import kd.bos.form.control.Control;

/**
 * A chart panel: it keeps the name, the x-axis labels and the series it was last given.
 */
public class Chart extends Control {
    private String name;
    private String[] xAxisData;
    private Map<String, Number[]> series;

    public Chart(String key) {
        super(key);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getXAxisData() {
        return xAxisData;
    }

    public void setXAxisData(String[] xAxisData) {
        this.xAxisData = xAxisData;
    }

    public Map<String, Number[]> getSeries() {
        return series;
    }

    public void setSeries(Map<String, Number[]> series) {
        this.series = series;
    }
}
