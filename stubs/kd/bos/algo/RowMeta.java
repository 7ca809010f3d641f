// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final String[] fieldNames;
    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public int getFieldIndex(String field) {
        int index = Arrays.asList(fieldNames).indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException("No field " + field + " in " + this);
        }
        return index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RowMeta[");
        for (int i = 0; i < fieldNames.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(fieldNames[i]).append(':').append(dataTypes[i]);
        }
        return sb.append(']').toString();
    }
}
