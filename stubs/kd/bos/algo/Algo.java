// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.dataset.PersistedArrayRow;

/**
 * Creates in-memory data sets; the algo key only names the caller.
 */
public class Algo {

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSet createDataSet(Collection<Object[]> rows, RowMeta rowMeta) {
        List<Row> list = new ArrayList<>(rows.size());
        for (Object[] values : rows) {
            list.add(new PersistedArrayRow(rowMeta, values));
        }
        return new ListDataSet(rowMeta, list);
    }

    private static class ListDataSet implements DataSet {
        private final RowMeta rowMeta;
        private final List<Row> rows;

        ListDataSet(RowMeta rowMeta, List<Row> rows) {
            this.rowMeta = rowMeta;
            this.rows = rows;
        }

        @Override
        public DataSet copy() {
            return new ListDataSet(rowMeta, new ArrayList<>(rows));
        }

        @Override
        public int count(String field, boolean distinct) {
            return distinct ? (int) rows.stream().map(row -> row.get(field)).distinct().count() : rows.size();
        }

        @Override
        public Iterator<Row> iterator() {
            return rows.iterator();
        }
    }
}
