package kd.qmc.qcbd.common.util;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;

/**
 * 报表结果集工具
 */
public class RptListUtil {

    /**
     * 按列名与列类型构建结果集，每个 Object[] 为一行，顺序不变
     *
     * @param algoKey   算法标识
     * @param fields    列名
     * @param dataTypes 列类型，与列名一一对应
     * @param rows      行数据
     * @param reserved  保留参数，调用方均传 null，不参与构建
     * @return 结果集
     */
    public static DataSet buildDataSet(String algoKey, String[] fields, DataType[] dataTypes, List<Object[]> rows, Object reserved) {
        // Each Object[] must hold its values in the order of fields, and dataTypes pairs with
        // fields by index; reserved is never read.
        return Algo.create(algoKey).createDataSet(rows, new RowMeta(fields, dataTypes));
    }
}
