// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.report.events;

public class SortAndFilterEvent {
    private final String column;
    private boolean sort;
    private boolean filter;

    public SortAndFilterEvent(String column) {
        this.column = column;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }
}
