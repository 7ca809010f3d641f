/*
 * Builds the customer-side counterpart of InsBadDealRptData: rows are grouped by one id chosen
 * from counttype, unqualified quantity is summed per group, and each group becomes one ranked
 * report row. dealResult collects Object[] rows in an insertion-ordered map. getDescSortList
 * orders them by summed quantity, largest first. A second pass adds each group's percentage and
 * cumulative percentage before RptListUtil.buildDataSet produces the DataSet. The static fields
 * and dataTypes arrays are the only shared state and must stay aligned with the row arrays.
 */
package kd.qmc.qcqs.business.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.qmc.qcbd.common.util.RptListUtil;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

/**
 * @Description 不合格品处理报表-查询结果集 销售
 */
public class InsBadDealSaleRptData {

    /**
     * Position i names slot i of each row array and has type dataTypes[i]; customerno and
     * customername hold the customer id and name, customernov its number.
     */
    private static String[] fields = new String[]{
            "unquaprobno", "unquaprobname", "handmethedno", "handmethedname",
            "customerno", "customername", "materialno", "materialname", "baseunit",
            "unquaqty", "unqqtyprop", "cumunqqtyprop", "unquastr"
            , "unquaprobnov", "handmethednov", "customernov", "materialnov"};
    private static DataType[] dataTypes = new DataType[]{
            DataType.LongType, DataType.StringType, DataType.LongType,
            DataType.StringType, DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType, DataType.LongType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.StringType
            , DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType
    };

    /**
     * 查询结果集
     *
     * @param counttype 统计类型
     * @param query     查询数据集
     * @return 报表数据集
     */
    public static DataSet dealResult(String counttype, DynamicObjectCollection query) {
        // Insertion order here decides how groups with equal sums are ordered after the stable
        // sort.
        Map<List<Object>, Object[]> resultMap = new LinkedHashMap<>();
        // A null collection returns null, not an empty data set.
        if (query == null) {
            return null;
        }
        BigDecimal totalQty = BigDecimal.ZERO;
        for (DynamicObject item : query) {
            Long uqtid = item.getLong("materialentry.unqualitype");
            String uqtno = item.getString("materialentry.unqualitype.number");
            String uqtname = item.getString("materialentry.unqualitype.name");
            Long nhmid = item.getLong("materialentry.newhandmode");
            String nhmno = item.getString("materialentry.newhandmode.number");
            String nhmname = item.getString("materialentry.newhandmode.name");
            // The customer id and name take the same row positions the purchase report uses for
            // suppliers.
            Long customerid = item.getLong("materialentry.customer");
            String customerno = item.getString("materialentry.customer.number");
            String customername = "";
            // A zero customer id leaves the name empty.
            if(customerid != 0) {
                customername = item.getString("materialentry.customer.name");
            }
            Long mtid = item.getLong("materialentry.materielid");
            String mtno = item.getString("materialentry.materielid.number");
            String mtname = item.getString("materialentry.materielid.name");
            // Going through toString builds an exact BigDecimal from the stored quantity.
            BigDecimal unqualifiedqty = new BigDecimal(item.get("materialentry.unqualiqty").toString());
            Long unitfield = null;
            List<Object> key = new ArrayList<>();
            // Only counttype 1 to 4 put an id into the key; for anything else every row shares the
            // empty key and one group results. The unit is fetched just for grouping by material.
            if ("1".equals(counttype)) {
                key.add(uqtid);
            } else if ("2".equals(counttype)) {
                key.add(nhmid);
            } else if ("3".equals(counttype)) {
                // 按客户
                key.add(customerid);
            } else if ("4".equals(counttype)) {
                unitfield = item.getLong("materialentry.unit");
                key.add(mtid);
            }
            Object o = resultMap.get(key);
            // A new group copies every non-key column from its first row; later rows in the group
            // only raise slot 9.
            if (o == null) {
                o = new Object[]{uqtid, uqtname, nhmid, nhmname, customerid,
                        customername, mtid, mtname, unitfield, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, ""
                        , uqtno, nhmno, customerno, mtno};
                resultMap.put(key, (Object[]) o);
            }
            Object[] values = (Object[]) o;
            values[9] = ((BigDecimal) values[9]).add(unqualifiedqty);
            String plainQty = ((BigDecimal) values[9]).stripTrailingZeros().toPlainString();
            // Slot 12 is refreshed on every row from the running total, e.g. 7.250 reaches
            // formatQtyString as "7.25".
            values[12] = InsRptCommonQueryUtil.formatQtyString(plainQty);
            totalQty = totalQty.add(unqualifiedqty);
        }
        BigDecimal cumulative = BigDecimal.ZERO;
        List<Map.Entry<List<Object>, Object[]>> descSortList = getDescSortList(resultMap);
        List<Object[]> rows = new ArrayList<>(descSortList.size());

        //按客户或按物料统计时，按排序后的条目重新汇总总数量
        if ("3".equals(counttype) || "4".equals(counttype)) {
            // The total is recomputed from the sorted group sums; order is unchanged.
            List<Map.Entry<List<Object>, Object[]>> s = new ArrayList<>(10);
            BigDecimal sumQty = BigDecimal.ZERO;
            for (Map.Entry<List<Object>, Object[]> entry : descSortList) {
                sumQty = sumQty.add((BigDecimal) entry.getValue()[9]);
                s.add(entry);
            }
            descSortList = s;
            totalQty = sumQty;
        }
        int rank = 1;
        for (Map.Entry<List<Object>, Object[]> entry : descSortList) {
            Object[] value = entry.getValue();
            // A zero total leaves the shares at zero.
            if (totalQty.compareTo(BigDecimal.ZERO) == 0) {
                rows.add(value);
                continue;
            }

            // E.g. sums 5, 3 and 1 with total 9 give shares 55.56, 33.33 and 11.11.
            value[10] = ((BigDecimal) value[9]).multiply(new BigDecimal(100)).divide(totalQty, 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            // The final group is pinned at 100; for 5, 3, 1 the cumulative column reads 55.56,
            // 88.89, 100.
            if (rank == descSortList.size()) {
                value[11] = new BigDecimal("100");
            } else {
                cumulative = cumulative.add(((BigDecimal) value[9]).multiply(new BigDecimal(100)).divide(totalQty, 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP));
                // Rounded shares can sum above 100, so the running value is clamped there.
                if(cumulative.compareTo(new BigDecimal("100")) > 0) {
                    cumulative = new BigDecimal("100");
                }
                value[11] = cumulative;
            }
            rank++;
            rows.add(value);

        }
        // Rows arrive in sorted order and follow the column order of fields.
        DataSet dataSet = RptListUtil.buildDataSet("qcqs_badgrouprpt", fields, dataTypes, rows, null);
        return dataSet;
    }

    /**
     * Map条目按不合格数量降序排序
     *
     * @param m 汇总结果
     * @return 排序后的条目列表
     */
    private static List<Map.Entry<List<Object>, Object[]>> getDescSortList(Map<List<Object>, Object[]> m) {
        // Sorting a copy of the entries leaves the map's order alone but keeps references to its
        // arrays, so the percentage writes in dealResult land on the shared Object[] values.
        List<Map.Entry<List<Object>, Object[]>> lstEntry = new ArrayList<Map.Entry<List<Object>, Object[]>>(m.entrySet());
        // Reversing the comparison sorts largest first; ties stay in insertion order because
        // Collections.sort is stable.
        Collections.sort(lstEntry, (e1, e2) -> {
            Object[] o1 = e1.getValue();
            Object[] o2 = e2.getValue();
            BigDecimal b1 = new BigDecimal(o1[9].toString());
            BigDecimal b2 = new BigDecimal(o2[9].toString());
            return b2.compareTo(b1);
        });
        return lstEntry;
    }


}
