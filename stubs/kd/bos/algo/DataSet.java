// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.algo;

public interface DataSet extends Iterable<Row> {

    DataSet copy();

    /**
     * Number of rows, or of distinct values of the field when distinct is true.
     */
    int count(String field, boolean distinct);
}
