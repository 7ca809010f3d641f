// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class PersistedArrayRow implements Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public PersistedArrayRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }
}
