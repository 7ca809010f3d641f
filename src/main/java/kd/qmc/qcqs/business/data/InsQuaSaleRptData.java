/*
 * Aggregates sales inspection records into one report row per combination of the chosen grouping
 * codes, then sorts the rows and wraps them in a DataSet for the report page. dealResult turns the
 * comma-separated codes 1 to 9 into a key built from year, month, date, organization, supply
 * organization, material group, material, customer and sub-inspector. It accumulates batch counts
 * and quantities for each key and recomputes the rates after every record, using targets from
 * TargetConfUtil. getSortList then orders the rows by the same codes, and the fields and dataTypes
 * arrays set the column layout that every row array follows by position.
 */
package kd.qmc.qcqs.business.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.qmc.qcbd.common.util.RptListUtil;
import kd.qmc.qcbd.common.util.TargetConfUtil;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

/**
 * @Description 销售质量统计表报表
 */
public class InsQuaSaleRptData {
    /**
     * Used only to log comparison failures inside the sort comparator.
     */
    private static Log logger = LogFactory.getLog(InsQuaSaleRptData.class);

    /**
     * Column names of the result DataSet; each row array built in dealResult must match this order
     * position by position, and dealResult and getSortList address the columns by these indexes
     * (15 batch total, 23 inspected quantity, 31 real PPM, and so on).
     */
    private static String[] fields = {"rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno",
            "supplyorgname", "customerno", "customername", "matgrono", "matgroname", "materialno", "materialname",
            "subinspectorno", "subinspectorname", "batchtotal", "quabatch", "unqualifybatch", "batquaratetag",
            "batquarate", "batunquaratetag", "batunquarate", "baseunit", "insqty", "quaqty", "unquaqty",
            "proquaratetag", "proquarate", "prounquaratetag", "prounquarate", "ppmtag", "ppmreal", "insqtystr",
            "quaqtystr", "unquaqtystr", "orgnov", "supplyorgnov", "customernov", "matgronov", "materialnov",
            "subinspectornov", "baseunitv", "modelnum", "year", "month"};

    /**
     * Column types parallel to fields, one entry per name; it must keep the same length and order
     * as fields when buildDataSet is called.
     */
    private static DataType[] dataTypes = {DataType.StringType, DataType.StringType, DataType.StringType,
            DataType.LongType, DataType.StringType, DataType.LongType, DataType.StringType, DataType.LongType,
            DataType.StringType, DataType.LongType, DataType.StringType, DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.LongType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.StringType,
            DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType,
            DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType,
            DataType.IntegerType, DataType.IntegerType};

    /**
     * Builds a new map on every call from the grouping codes 1 to 9 to fixed integer arrays; code
     * 2 maps to both 0 and 1, and code 7 to four entries.
     */
    public Map<Integer, Integer[]> getHideMap() {
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1, new Integer[]{0});
        im.put(2, new Integer[]{0, 1});
        im.put(3, new Integer[]{2});
        im.put(4, new Integer[]{3, 4});
        im.put(5, new Integer[]{5, 6});
        im.put(6, new Integer[]{9, 10});
        im.put(7, new Integer[]{11, 12, 13, 16});
        im.put(8, new Integer[]{7, 8});
        im.put(9, new Integer[]{14, 15});
        return im;
    }

    /**
     * Returns null when query is null; otherwise it folds every record into one row array per
     * grouping key and returns the sorted rows as a DataSet.
     */
    public static DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {

        // Keyed by the list of grouping values; List.equals compares element by element, so
        // records with equal values share one row array.
        Map<List<Object>, Object[]> m = new LinkedHashMap<>();
        if (query == null) {
            return null;
        }
        // 获取目标配置
        Map<Long, Map<String, Object>> targetMap = TargetConfUtil.getTarget("qcqs_saleinsquarpt", orgIds.toArray());
        // Fallback target used for each new row unless organization grouping is on and the row's
        // organization has its own entry in targetMap.
        Map<String, Object> defaultTarget = TargetConfUtil.getTarget("qcqs_saleinsquarpt", -1L);
        // Empty entries left by the split are skipped in the loop below, and codes are parsed as
        // integers, so each non-empty entry must be a digit from 1 to 9.
        List<String> split = Arrays.asList(InsRptCommonQueryUtil.getSortMulcounttype(mulcounttype.split(",")));
        for (DynamicObject d : query) {
            Date rptdate = d.getDate("inspeenddate");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(rptdate);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            String date = df.format(rptdate);
            Long orgid = d.getLong("org");
            String orgnumber = d.getString("org.number");

            String orgname = d.getString("org.name");

            Long supplyorgno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.supplyorg"));
            String supplyorgnumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.number"));
            String supplyorgname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.name"));

            Long customerno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.customer"));
            String customernumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.customer.number"));
            String customername = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.customer.name"));

            Long matgrono = d.getLong("matintoentity.materialid.group");
            String matgronumber =
                    InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.materialid.group.number"));
            String matgroname = d.getString("matintoentity.materialid.group.name");

            Long materialno = d.getLong("matintoentity.materialid");
            String materialnumber = d.getString("matintoentity.materialid.number");
            String materialname = d.getString("matintoentity.materialid.name");

            Long subinspectorno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.subinspector"));
            String subinspectornumber = InsRptCommonQueryUtil
                    .stringCheck(InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.number")));
            String subinspectorname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.name"));

            Long unitfield = null;
            String unitfieldName = null;

            String modelnum = d.getString("matintoentity.materialid.modelnum");

            // Candidate key values indexed so that code n reads element n-1: 1 year, 2 month, 3
            // date, 4 organization, 5 supply organization, 6 material group, 7 material, 8
            // customer, 9 sub-inspector.
            List<Object> tl = new ArrayList<>(9);
            tl.add(year);// 年
            tl.add(month);// 月
            tl.add(date);// 日
            tl.add(orgid);// 组织
            tl.add(supplyorgno);// 供应组织
            tl.add(matgrono);// 物料组
            tl.add(materialno);// 物料
            tl.add(customerno);// 客户
            tl.add(subinspectorno); // 分验单
            List<Object> mk = new ArrayList<Object>();
            // For example, codes "2,4" give the key [year, month, orgid].
            for (String s : split) {
                if (!"".equals(s)) {
                    // 年月
                    if ("2".equals(s) && !split.contains("1")) {
                        // Month grouping without year grouping also adds the year first, so March
                        // of two different years stays in separate rows.
                        mk.add(tl.get(Integer.parseInt(s) - 2));
                    }
                    // 其他直接相减
                    int r = Integer.parseInt(s) - 1;
                    mk.add(tl.get(r));
                    // Index 6 is the material code 7; the base unit is read only when grouping by
                    // material, so otherwise the baseunit and its name column stay null.
                    if (6 == r) {
                        unitfield = d.getLong("matintoentity.unitfield");
                        unitfieldName = d.getString("matintoentity.unitfield.name");
                    }
                }
            }

            // Only "C" and "B" are counted below; any other result, including a missing one, adds
            // to the batch total only.
            String inspectresult = "";
            if (d.get("matintoentity.samplingresult") != null) {
                inspectresult = d.get("matintoentity.samplingresult").toString();
            }

            // The three quantities are parsed from their string form and summed into columns 23 to
            // 25.
            BigDecimal materialqty = new BigDecimal(d.get("matintoentity.materialqty").toString());
            BigDecimal qualifiedqty = new BigDecimal(d.get("matintoentity.qualiqty").toString());
            BigDecimal unqualifiedqty = new BigDecimal(d.get("matintoentity.unqualiqty").toString());

            Object o = m.get(mk);
            if (o == null) {
                // Non-key columns such as names and numbers are filled once from the first record
                // that creates the row, so when a dimension is not grouped they show that first
                // record's values.
                Map<String, Object> tempTarget = defaultTarget;
                // 分组方案为组织
                if (mulcounttype.contains("4") && null != targetMap.get(orgid)) {
                    tempTarget = targetMap.get(orgid);
                }

                // 列顺序与 fields 一致
                o = new Object[] {year, month, date, orgid, orgname, supplyorgno, supplyorgname, customerno,
                        customername, matgrono, matgroname, materialno, materialname, subinspectorno, subinspectorname,
                        BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchpassrate")), BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchunpassrate")), BigDecimal.ZERO,
                        unitfield, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("passrate")), BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("unpassrate")), BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("ppmtarget")), BigDecimal.ZERO, "", "", "",
                        orgnumber, supplyorgnumber, customernumber, matgronumber, materialnumber, subinspectornumber,
                        unitfieldName, modelnum, year, month};
                m.put(mk, (Object[])o);
            }

            // Rates are recomputed after each record, so the values left after the last record
            // reflect the full group totals.
            Object[] bds = (Object[])o;

            // 全部报验批次
            bds[15] = ((BigDecimal)bds[15]).add(BigDecimal.ONE);
            // 不合格批次
            if ("C".equals(inspectresult)) {
                // Batch rates divide by column 15, which is at least 1 here, to 4 decimals HALF_UP
                // times 100; for example, 2 qualified of 3 gives 0.6667 × 100 = 66.6700.
                bds[17] = ((BigDecimal)bds[17]).add(BigDecimal.ONE);
            } else if ("B".equals(inspectresult)) {
                // 合格批次
                bds[16] = ((BigDecimal)bds[16]).add(BigDecimal.ONE);
            }
            // 批次合格率
            bds[19] = ((BigDecimal)bds[16]).divide((BigDecimal)bds[15], 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));

            // 批次不合格率
            bds[21] = ((BigDecimal)bds[17]).divide((BigDecimal)bds[15], 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));
            // 送验数量
            bds[23] = ((BigDecimal)bds[23]).add(materialqty);
            // The display string drops trailing zeros first, so a total of 12.500 becomes "12.5"
            // before formatQtyString.
            String ps = ((BigDecimal)bds[23]).stripTrailingZeros().toPlainString();
            bds[32] = InsRptCommonQueryUtil.formatQtyString(ps);

            // 合格数量
            bds[24] = ((BigDecimal)bds[24]).add(qualifiedqty);
            ps = ((BigDecimal)bds[24]).stripTrailingZeros().toPlainString();
            bds[33] = InsRptCommonQueryUtil.formatQtyString(ps);

            // 不合格数量
            bds[25] = ((BigDecimal)bds[25]).add(unqualifiedqty);
            ps = ((BigDecimal)bds[25]).stripTrailingZeros().toPlainString();
            bds[34] = InsRptCommonQueryUtil.formatQtyString(ps);

            // Skipped when the inspected total is zero, which leaves the quantity rates and PPM at
            // their initial zero. Otherwise, for example, 3 unqualified of 1000 gives PPM
            // 0.0030000 × 1000000 = 3000.
            if (((BigDecimal)bds[23]).compareTo(BigDecimal.ZERO) != 0) {
                // 工序合格率
                bds[27] = ((BigDecimal)bds[24]).divide((BigDecimal)bds[23], 4, RoundingMode.HALF_UP)
                        .multiply(new BigDecimal(100));

                // 工序不合格率
                bds[29] = ((BigDecimal)bds[25]).divide((BigDecimal)bds[23], 4, RoundingMode.HALF_UP)
                        .multiply(new BigDecimal(100));
                // PPM(实)
                bds[31] = ((BigDecimal)bds[25]).divide((BigDecimal)bds[23], 7, RoundingMode.HALF_UP)
                        .multiply(new BigDecimal(1000000));
            }

        }

        // Insertion order of the map is the order in which records were first seen; getSortList
        // reorders it before the DataSet is built.
        List<Object[]> ol = new ArrayList<Object[]>(m.size());
        for (Map.Entry<List<Object>, Object[]> en : getSortList(m, split)) {
            Object[] value = en.getValue();
            ol.add(value);
        }
        DataSet dataSet = RptListUtil.buildDataSet("qcqs_saleinsquarpt", fields, dataTypes, ol, null);
        return dataSet;
    }

    /**
     * Sorts the grouped rows by the grouping codes in split; Collections.sort is stable, so rows
     * that compare equal keep their first-seen order.
     */
    private static List<Map.Entry<List<Object>, Object[]>> getSortList(Map<List<Object>, Object[]> map,
            List<String> mulcounttype) {
        List<Map.Entry<List<Object>, Object[]>> lstEntry = new ArrayList<>(map.entrySet());
        // Each pair is decided by the first matching code whose column differs, checked in the
        // fixed order 1 to 9, whatever order the codes were given in.
        Collections.sort(lstEntry, (e1, e2) -> {
            Object[] o1 = e1.getValue();
            Object[] o2 = e2.getValue();
            int r = 0;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date d1;
            Date d2;
            try {
                // Column 2 holds the yyyy-MM-dd string written by dealResult; a value that fails
                // to parse aborts the sort with a KDException.
                d1 = df.parse(o1[2].toString());
                d2 = df.parse(o2[2].toString());
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.parse,
                        new Object[] {String.format(
                                ResManager.loadKDString("日期转换异常。错误信息：%s。", "InsQuaSaleRptData_0", "qmc-qcqs-business"),
                                e.getMessage())});
            }
            try {
                // Code 1 compares year; code 2 compares year and then month, so month ordering
                // respects year even without code 1.
                if (mulcounttype.contains("1") && Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0) {
                    r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                } else if (mulcounttype.contains("2") && (Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0 || Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString()) != 0)) {
                    if (Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0) {
                        r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                    } else {
                        r = Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString());
                    }
                } else if (mulcounttype.contains("3") && d1.compareTo(d2) != 0) {
                    // Code 3 compares the full dates, as parsed above.
                    r = d1.compareTo(d2);
                } else if (mulcounttype.contains("4")
                        && new BigDecimal(o1[3].toString()).compareTo(new BigDecimal(o2[3].toString())) != 0) {
                    // Codes 4 to 9 compare id columns as BigDecimal, so ordering is numeric: 4
                    // organization (3), 5 supply organization (5), 6 material group (9), 7
                    // material (11), 8 customer (7), 9 sub-inspector (13).
                    r = new BigDecimal(o1[3].toString()).compareTo(new BigDecimal(o2[3].toString()));
                } else if (mulcounttype.contains("5")
                        && new BigDecimal(o1[5].toString()).compareTo(new BigDecimal(o2[5].toString())) != 0) {
                    r = new BigDecimal(o1[5].toString()).compareTo(new BigDecimal(o2[5].toString()));
                } else if (mulcounttype.contains("6")
                        && new BigDecimal(o1[9].toString()).compareTo(new BigDecimal(o2[9].toString())) != 0) {
                    r = new BigDecimal(o1[9].toString()).compareTo(new BigDecimal(o2[9].toString()));
                } else if (mulcounttype.contains("7")
                        && new BigDecimal(o1[11].toString()).compareTo(new BigDecimal(o2[11].toString())) != 0) {
                    r = new BigDecimal(o1[11].toString()).compareTo(new BigDecimal(o2[11].toString()));
                } else if (mulcounttype.contains("8")
                        && new BigDecimal(o1[7].toString()).compareTo(new BigDecimal(o2[7].toString())) != 0) {
                    r = new BigDecimal(o1[7].toString()).compareTo(new BigDecimal(o2[7].toString()));
                } else if (mulcounttype.contains("9")
                        && new BigDecimal(o1[13].toString()).compareTo(new BigDecimal(o2[13].toString())) != 0) { // 分验单
                    r = new BigDecimal(o1[13].toString()).compareTo(new BigDecimal(o2[13].toString()));

                }
            } catch (Exception e3) {

                // Any exception during these comparisons, such as a null id, is only logged, and
                // the pair is treated as equal because r is still 0.
                logger.info("字段比较有误：" + e3.getMessage());
            }
            // Zero means no selected code told the rows apart, so the stable sort keeps their
            // existing order.
            return r;
        });
        return lstEntry;
    }

}
