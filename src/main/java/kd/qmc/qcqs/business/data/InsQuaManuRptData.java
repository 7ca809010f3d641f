/*
 * Groups production inspection rows by the summary codes the caller selects and returns them as a
 * report DataSet with batch counts, quantities, pass and fail rates and PPM, each next to its
 * target value. dealResult reads each query row once and builds a grouping key from that row. The
 * first time a key appears it creates a 59-column row array; each later row with that key adds its
 * counts into the array, and the rates are recomputed every time. Targets come from
 * TargetConfUtil, either for one organization or the default. The finished rows are ordered by
 * getSortList and passed to RptListUtil.buildDataSet with the shared fields and dataTypes arrays,
 * so the row layout and both arrays must stay aligned position by position.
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
 * 生产检验质量合格率报表数据处理类
 *
 */
public class InsQuaManuRptData {

    /**
     * Used only by the sort comparator, to log comparison failures.
     */
    private static Log logger = LogFactory.getLog(InsQuaManuRptData.class);

    /**
     * Column names of the report, 59 in all. Position i names element i of each row array built in
     * dealResult, so adding or moving a column means changing that array, dataTypes and every
     * hard-coded index such as 15, 23 or 31 together.
     */
    private static String[] fields = new String[]{"rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno",
            "supplyorgname", "oprworkcenterno", "oprworkcentername", "matgrono", "matgroname", "materialno",
            "materialname", "subinspectorno", "subinspectorname", "batchtotal", "quabatch", "unqualifybatch",
            "batquaratetag", "batquarate", "batunquaratetag", "batunquarate", "baseunit", "insqty", "quaqty",
            "unquaqty", "proquaratetag", "proquarate", "prounquaratetag", "prounquarate", "ppmtag", "ppmreal", "insqtystr",
            "quaqtystr", "unquaqtystr", "orgnov", "supplyorgnov", "oprworkcenternov", "matgronov", "materialnov",
            "subinspectornov", "baseunitv", "modelnum", "year", "month", "qrouteno", "qroutename", "qroutenov",
            "productionworkshopno", "productionworkshopname", "productionworkshopnov", "oproperationno", "oproperationname",
            "oproperationnov", "processseq", "operationno", "oprworkshopno", "oprworkshopname", "oprworkshopnov"};
    /**
     * One type for each column of fields, at the same positions and 59 in all. For example,
     * position 22 (baseunit) is Long because it holds the unit id, 23 to 25 are BigDecimal
     * quantities and 32 to 34 are their String display forms.
     */
    private static DataType[] dataTypes = new DataType[]{DataType.StringType, DataType.StringType, DataType.StringType, DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType, DataType.LongType, DataType.StringType, DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType, DataType.LongType, DataType.StringType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.LongType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType, DataType.BigDecimalType,
            DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType,
            DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.IntegerType,
            DataType.IntegerType, DataType.LongType, DataType.StringType, DataType.StringType, DataType.LongType,  DataType.StringType,
            DataType.StringType, DataType.LongType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType,
            DataType.LongType, DataType.StringType, DataType.StringType};

    /**
     * Builds a new map on each call, from summary code to column positions in fields. For codes 1
     * to 6 and 8 the positions are the same columns that getSortList compares for those codes:
     * year, year and month, date, org, supplying org, material group and work center.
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
     * Returns null when query is null; an empty query still builds a DataSet, just with no rows.
     * mulcounttype must be non-null, and orgIds must be non-null whenever query is. Rows with
     * equal key values are merged, and all counters and rates are accumulated per group.
     */
    public static DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {

        Map<List<Object>, Object[]> tempMap = new LinkedHashMap<>();

        if (query == null) {
            return null;
        }

        /* 获取组织目标值 */
        Map<Long, Map<String, Object>> targetMap = TargetConfUtil.getTarget("qcqs_manuinsquarpt", orgIds.toArray());

        /* 获取默认目标值 */
        Map<String, Object> defaultTarget = TargetConfUtil.getTarget("qcqs_manuinsquarpt", -1L);

        // Each non-empty code n selects analyList position n-1 below, so any code above 14 would
        // make analyList.get throw.
        List<String> split = Arrays.asList(InsRptCommonQueryUtil.getSortMulcounttype(mulcounttype.split(",")));

        for (DynamicObject d : query) {

            /* 报表时间年月日 */
            Date rptdate = d.getDate("inspeenddate");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(rptdate);
            // The rptdate string uses the same pattern that getSortList parses back, so the two
            // patterns must change together.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1.
            int month = calendar.get(Calendar.MONTH) + 1;
            String date = df.format(rptdate);

            /* 取值 */
            /*组织*/
            Long orgid = d.getLong("org");
            String orgnumber = d.getString("org.number");
            String orgname = d.getString("org.name");

            /*供货组织 */
            Long supplyorgno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.supplyorg"));
            String supplyorgnumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.number"));
            String supplyorgname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.name"));

            /*检验工位*/
            Long oprworkcenterId = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.oprworkcenter"));
            String oprworkcenternumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.oprworkcenter.number"));
            String oprworkcentername = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.oprworkcenter.name"));

            /*检验车间*/
            Long oprworkshopno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.oprworkshop"));
            String oprworkshopnumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.oprworkshop.number"));
            String oprworkshopname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.oprworkshop.name"));

            /*物料组Id*/
            Long matgrono = d.getLong("matintoentity.materialid.group");
            String matgronumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.materialid.group.number"));
            String matgroname = d.getString("matintoentity.materialid.group.name");

            /*物料Id*/
            Long materialno = d.getLong("matintoentity.materialid");
            String materialnumber = d.getString("matintoentity.materialid.number");
            String materialname = d.getString("matintoentity.materialid.name");

            /*专检员*/
            Long subinspectorno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.subinspector"));
            String subinspectornumber = InsRptCommonQueryUtil.stringCheck(
                    InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.number")));
            String subinspectorname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.name"));

            //  工序
            String processseq = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.processseq"));
            String operationno = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.operationno"));

            /*基本单位*/
            Long unitfield = null;
            String unitfieldName = null;

            String modelnum = d.getString("matintoentity.materialid.modelnum");

            // Candidate key values by position: 0 year, 1 month, 2 date, 3 org, 4 supplying org, 5
            // material group, 6 material, 7 work center, 8 inspector, 9 production workshop, 10
            // operation, 11 inspection workshop, 12 process sequence, 13 operation number. The
            // capacity of 9 is only a hint; the list grows to 14 entries.
            List<Object> analyList = new ArrayList<>(9);
            analyList.add(year);
            analyList.add(month);
            analyList.add(date);
            analyList.add(orgid);
            analyList.add(supplyorgno);
            analyList.add(matgrono);
            analyList.add(materialno);
            analyList.add(oprworkcenterId);
            analyList.add(subinspectorno);

            Long qrouteno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.qroute"));
            String qroutenumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.qroute.number"));
            String qroutename = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.qroute.name"));

            Long productionworkshopno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.productionworkshop"));
            String productionworkshopnumber=InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.productionworkshop.number"));
            String productionworkshopname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.productionworkshop.name"));

            Long  oproperationno = InsRptCommonQueryUtil.longCheck( d.getLong("matintoentity.oproperation"));
            String  oproperationnumber = InsRptCommonQueryUtil.stringCheck( d.getString("matintoentity.oproperation.number"));
            String  oproperationname = InsRptCommonQueryUtil.stringCheck( d.getString("matintoentity.oproperation.name"));

            analyList.add(productionworkshopno);
            analyList.add(oproperationno);
            analyList.add(oprworkshopno);
            analyList.add(processseq);
            analyList.add(operationno);

            List<Object> mkey = new ArrayList<>();

            for (String s : split) {
                if (!"".equals(s)) {
                    // A month on its own is not unique across years, so code 2 without code 1 puts
                    // the year into the key first. Codes 2,7 give the key [year, month,
                    // materialId]; with 1,2 the year comes from code 1 instead.
                    if("2".equals(s) && !split.contains("1")){
                        mkey.add(analyList.get(Integer.parseInt(s)-2));
                    }
                    // For example, code 4 picks orgid at position 3 and code 7 picks materialno at
                    // position 6.
                    int r =Integer.parseInt(s) - 1;
                    mkey.add(analyList.get(r));

                    /*按物料汇总时取基本单位*/
                    if (6 == r) {
                        unitfield = d.getLong("matintoentity.unitfield");
                        unitfieldName = d.getString("matintoentity.unitfield.name");
                    }
                }
            }

            // A null sampling result becomes an empty string and so only adds to the batch total.
            String inspectresult = "";
            if(d.get("matintoentity.samplingresult") != null){
                inspectresult = d.get("matintoentity.samplingresult").toString();
            }

            // The three quantities are converted through toString, so these fields must be
            // non-null in every row. Each value keeps the scale of its string form.
            BigDecimal materialqty = new BigDecimal(d.get("matintoentity.materialqty").toString());

            BigDecimal qualifiedqty = new BigDecimal(d.get("matintoentity.qualiqty").toString());

            BigDecimal unqualifiedqty = new BigDecimal(d.get("matintoentity.unqualiqty").toString());

            // Lists are compared element by element with equals, so rows with equal key values in
            // the same order share one group. If no code is selected the key is empty, and every
            // row falls into a single group.
            Object objset = tempMap.get(mkey);

            if (objset == null) {

                // An organization's own target applies only when code 4 puts the org id into the
                // key, because only then does a group belong to a single organization. Otherwise,
                // or when that org has no target, the default is used.
                Map<String, Object> tempTarget = defaultTarget;
                if(split.contains("4") && null != targetMap.get(orgid)){
                    tempTarget = targetMap.get(orgid);
                }

                // Descriptive columns are taken from the first row seen for the key: names,
                // numbers, model, route, workshops, operation, and also year, month and date.
                // Later rows only add to the counters, so grouping by org alone leaves the first
                // row's date in the date column. Target tags sit at 18, 20, 26, 28 and 30.
                objset = new Object[]{
                        year,month,date, //时间 0
                        orgid,orgname,
                        supplyorgno,supplyorgname,  //供货组织 5
                        oprworkcenterId,oprworkcentername,   //检验工位
                        matgrono,matgroname,       //物料组 9
                        materialno,materialname,       //物料
                        subinspectorno,subinspectorname,    //专检员

                        //"批量数量","合格批数","不合格批数",
                        BigDecimal.ZERO,BigDecimal.ZERO,BigDecimal.ZERO, //15

                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchpassrate")),
                        BigDecimal.ZERO, InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchunpassrate")),
                        BigDecimal.ZERO,  //"不合格批数百分比"
                        unitfield,	//	"基本单位"
                        BigDecimal.ZERO, //	"检验数量"
                        BigDecimal.ZERO, //	"合格数量"
                        BigDecimal.ZERO, //	"不合格数量"

                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("passrate")), //"合格率目标值"
                        BigDecimal.ZERO, //"合格率"
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("unpassrate")),//不合格率目标值"
                        BigDecimal.ZERO, //"不合格率"
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("ppmtarget")), //PPM目标值
                        BigDecimal.ZERO,    //PPM实际
                        "","","",  //检验数量,合格数量,不合格数量  格式化

                       orgnumber,supplyorgnumber,oprworkcenternumber,matgronumber,materialnumber,
                        subinspectornumber,unitfieldName,
                       modelnum,year,month,qrouteno,qroutename,qroutenumber,productionworkshopno,productionworkshopname,
                        productionworkshopnumber,
                       oproperationno,oproperationname,oproperationnumber, processseq,operationno ,  //其他编码
                        oprworkshopno,oprworkshopname,oprworkshopnumber
                };

                // The array itself is stored, so the updates through bds below change the map
                // entry in place.
                tempMap.put(mkey, (Object[])objset);
            }

            Object[] bds = (Object[])objset;

            // Each query row counts as one batch. The total is at least 1 from here on, so the
            // batch-rate divisions below never divide by zero.
            bds[15] = ((BigDecimal)bds[15]).add(BigDecimal.ONE);   //批量数量加1

            // B counts as a qualified batch and C as an unqualified one. Any other result adds to
            // neither, so the qualified and unqualified counts together can be less than the
            // total.
            if("C".equals(inspectresult)){
                bds[17] = ((BigDecimal)bds[17]).add(BigDecimal.ONE);
            }else if("B".equals(inspectresult)){
                bds[16] = ((BigDecimal)bds[16]).add(BigDecimal.ONE);
            }

            // The ratio is rounded to 4 decimals before it is scaled to a percent: 2 qualified out
            // of 3 batches gives 0.6667, then 66.6700. Because the rates are recomputed on every
            // row, the last row of a group leaves the final values.
            bds[19] = ((BigDecimal)bds[16]).divide(((BigDecimal)bds[15]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));    //合格批数百分比
            bds[21] = ((BigDecimal)bds[17]).divide(((BigDecimal)bds[15]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));  //不合格批数百分比

            bds[23] = ((BigDecimal)bds[23]).add(materialqty);   //检验数量
            // stripTrailingZeros then toPlainString turns 12.500 into "12.5", and 1000 (which
            // would otherwise print as 1E+3) into "1000". The result is then passed to
            // formatQtyString for display.
            String ps = ((BigDecimal)bds[23]).stripTrailingZeros().toPlainString();
            bds[32] = InsRptCommonQueryUtil.formatQtyString(ps);

            bds[24] = ((BigDecimal)bds[24]).add(qualifiedqty);  //合格数量
            ps = ((BigDecimal)bds[24]).stripTrailingZeros().toPlainString();
            bds[33] = InsRptCommonQueryUtil.formatQtyString(ps);

            bds[25] = ((BigDecimal)bds[25]).add(unqualifiedqty);  //不合格数量
            ps = ((BigDecimal)bds[25]).stripTrailingZeros().toPlainString();
            bds[34] = InsRptCommonQueryUtil.formatQtyString(ps);



            // Qualified and unqualified rates divide by the summed inspected quantity, not by the
            // batch count; while that is zero they stay at zero.
            if (((BigDecimal)bds[23]).compareTo(BigDecimal.ZERO) != 0) {
                bds[27] = ((BigDecimal)bds[24]).divide(((BigDecimal)bds[23]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));    //合格率
                bds[29] = ((BigDecimal)bds[25]).divide(((BigDecimal)bds[23]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));  //不合格率

                // Uses 7 decimals before scaling, which gives a resolution of 0.1 ppm. For
                // example, 3 unqualified out of 1000 inspected gives 0.0030000, then 3000.0000000,
                // while the percentage above gives 0.3000.
                bds[31] = ((BigDecimal) bds[25]).divide(((BigDecimal)bds[23]), 7, RoundingMode.HALF_UP).multiply(new BigDecimal(1000000));  //  ppm实际
            }

        }

        // Rows are emitted in sorted order; tempMap itself stays in first-seen order.
        List<Object[]> objList = new ArrayList<>(tempMap.size());
        for (Map.Entry<List<Object>, Object[]> en : getSortList(tempMap,split)) {
            Object[] value = en.getValue();
            objList.add(value);
        }
        // Each row array is read by position against fields and dataTypes.
        DataSet dataSet = RptListUtil.buildDataSet("qcqs_manuinsquarpt", fields, dataTypes, objList, null);

        return dataSet;

    }

    /**
     * Returns a new sorted list of the map's entries and leaves the map unchanged. Only values are
     * compared, not keys.
     */
    private static List<Map.Entry<List<Object>, Object[]>> getSortList(Map<List<Object>, Object[]> map,List<String> mulcounttype) {
        List<Map.Entry<List<Object>, Object[]>> lstEntry = new ArrayList<>(map.entrySet());
        // Collections.sort is stable, so groups that compare equal keep the first-seen order that
        // the LinkedHashMap gave them.
        Collections.sort(lstEntry,  (e1, e2) -> {
            Object[] o1 = e1.getValue();
            Object[] o2 = e2.getValue();
            int r = 0;

            // The date strings come from the same pattern in dealResult, so parsing normally
            // succeeds; a failure is rethrown as a KDException carrying a localized message.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date d1;
            Date d2;
            try {
                d1 = df.parse(o1[2].toString());
                d2 = df.parse(o2[2].toString());
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.parse, new Object[]{String.format(
                        ResManager.loadKDString("日期转换异常。错误信息：%s。", "InsQuaManuRptData_0",
                                "qmc-qcqs-business", new Object[0]), e.getMessage())});
            }

            try {
                // Codes are checked in the fixed order 1 to 9, whatever order the caller gave them
                // in, and the first selected code whose values differ decides the result, in
                // ascending order. With codes 4,7, org ids are compared first and material ids
                // only when the orgs are equal. Codes 10 to 14 are never compared, so those groups
                // keep their first-seen order.
                if (mulcounttype.contains("1") && Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0) {
                    r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                } else if (mulcounttype.contains("2") && (Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0 || Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString()) != 0)) {
                    if (Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0) {
                        r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                    } else {
                        r = Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString());
                    }
                } else if (mulcounttype.contains("3") && d1.compareTo(d2) != 0) {
                    r = d1.compareTo(d2);
                } else if (mulcounttype.contains("4") && new BigDecimal(o1[3].toString()).compareTo(new BigDecimal(o2[3].toString())) != 0) {
                    r = new BigDecimal(o1[3].toString()).compareTo(new BigDecimal(o2[3].toString()));
                } else if (mulcounttype.contains("5") && new BigDecimal(o1[5].toString()).compareTo(new BigDecimal(o2[5].toString())) != 0) {
                    r = new BigDecimal(o1[5].toString()).compareTo(new BigDecimal(o2[5].toString()));
                }else if (mulcounttype.contains("6") && new BigDecimal(o1[9].toString()).compareTo(new BigDecimal(o2[9].toString())) != 0) {
                    r = new BigDecimal(o1[9].toString()).compareTo(new BigDecimal(o2[9].toString()));
                }else if (mulcounttype.contains("7") && new BigDecimal(o1[11].toString()).compareTo(new BigDecimal(o2[11].toString())) != 0) {
                    r = new BigDecimal(o1[11].toString()).compareTo(new BigDecimal(o2[11].toString()));
                }else if(mulcounttype.contains("8") && new BigDecimal(o1[7].toString()).compareTo(new BigDecimal(o2[7].toString())) != 0){
                    r = new BigDecimal(o1[7].toString()).compareTo(new BigDecimal(o2[7].toString()));
                }else if(mulcounttype.contains("9") && new BigDecimal(o1[13].toString()).compareTo(new BigDecimal(o2[13].toString())) != 0){
                    r = new BigDecimal(o1[13].toString()).compareTo(new BigDecimal(o2[13].toString()));
                }
            } catch (Exception e) {
                // Any exception while parsing or comparing is logged, and the pair is treated as
                // equal instead of stopping the sort.
                logger.info("字段比较有误：" + e.getMessage());
            }
            // Stays 0 when no selected code separates the two rows.
            return r;

        });
        return lstEntry;
    }

}
