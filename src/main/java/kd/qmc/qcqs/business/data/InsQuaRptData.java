/*
 * Builds an inspection quality report by folding each inspection row from the query into a summary
 * row keyed by the chosen dimension codes. Each summary row counts batches by result and adds up
 * inspected, qualified and unqualified quantities, then recomputes batch rates, quantity rates and
 * PPM from the running totals. Rate targets come from the report's target configuration, taken per
 * organization when the organization dimension is chosen. The summary rows are then sorted by the
 * chosen dimensions in a fixed priority and turned into a DataSet whose columns are described by
 * the parallel fields and dataTypes arrays.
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

public class InsQuaRptData {
    /**
     * Used only to log comparison failures in getSortList.
     */
    private static Log logger = LogFactory.getLog(InsQuaRptData.class);
    /**
     * Column names of the produced DataSet; position i names slot i of each summary row array
     * built in dealResult and has its type at dataTypes[i], so a column change has to touch all
     * three together. The tag columns hold targets, the str columns hold formatted quantities, and
     * the v columns hold dimension number codes (for the unit, its name).
     */
    private static String[] fields = new String[] {"rptyear","rptmonth","rptdate",
            "orgno", "orgname",
            "supplyorgno", "supplyorgname",
            "supplierno", "suppliername",
            "matgrono", "matgroname",
            "materialno", "materialname",
            "subinspectorno","subinspectorname",
            "batchtotal", "quabatch","unqualifybatch",
            "batquaratetag","batquarate","batunquaratetag","batunquarate",
            "baseunit","insqty","quaqty","unquaqty",
            "proquaratetag","proquarate","prounquaratetag","prounquarate",
            "ppmtag","ppmreal",
            "insqtystr","quaqtystr","unquaqtystr",
            "orgnov","supplyorgnov","suppliernov","matgronov","materialnov","subinspectornov","baseunitv",
            "modelnum",
            "year","month"};
    /**
     * Types in the same order as fields, 45 entries in each array.
     */
    private static DataType[] dataTypes = new DataType[] {DataType.StringType,DataType.StringType,DataType.StringType,
            DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType,
            DataType.LongType, DataType.StringType,
            DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.LongType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.StringType, DataType.StringType,DataType.StringType,
            DataType.StringType, DataType.StringType,DataType.StringType, DataType.StringType,
            DataType.StringType,DataType.StringType,DataType.StringType,
            DataType.StringType,
            DataType.IntegerType,DataType.IntegerType
    };
    /**
     * 隐藏列
     */
    public Map<Integer, Integer[]> getHideMap(){
        // Keys are the dimension codes 1 to 9 listed for dealResult, and each value lists the
        // column positions tied to that dimension, e.g. code 8 (supplier) maps to 7 and 8. A new
        // map is built on every call, so a caller may change it without affecting other callers.
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1, new Integer[]{0});
        im.put(2, new Integer[]{0, 1});
        im.put(3, new Integer[]{2});
        im.put(4, new Integer[]{3, 4});
        im.put(5, new Integer[]{5, 6});
        im.put(6, new Integer[]{9, 10});
        im.put(7, new Integer[]{11, 12,13,16});
        im.put(8, new Integer[]{7, 8});//供应商
        im.put(9, new Integer[]{14,15});
        return im;
    }
    /**
     * 处理质检结果集
     * @param mulcounttype 统计维度,逗号分隔
     * mulcounttype数组 1 年度 2 月度 3 日期 4 组织 5 供应组织 6 物料组 7 物料 8 供应商 9 送检人
     */
    public static DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds){
        // Keyed by the values of the chosen dimensions; LinkedHashMap keeps first-seen order,
        // which the stable sort in getSortList preserves for rows that compare equal.
        Map<List<Object>, Object[]> m = new LinkedHashMap<>();
        // A null query yields null rather than an empty DataSet, and this is checked before any
        // target lookup.
        if (query==null) return null;
        //取参数目标配置
        Map<Long, Map<String, Object>> targetMap = TargetConfUtil.getTarget("qcqs_insquarpt",orgIds.toArray());
        Map<String, Object> defaultTarget = TargetConfUtil.getTarget("qcqs_insquarpt",-1L);
        // This code list drives both the grouping key and the sort comparator; empty entries are
        // skipped below, e.g. an empty mulcounttype splits to one empty string.
        List<String> split = Arrays.asList(InsRptCommonQueryUtil.getSortMulcounttype(mulcounttype.split(",")));
        // One formatter and one calendar serve all rows; the yyyy-MM-dd string built here is also
        // what the comparator parses back.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Calendar calendar = Calendar.getInstance();
        for (DynamicObject d:query){
            Date rptdate = d.getDate("inspeenddate");
            calendar.setTime(rptdate);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1 so that January is 1.
            int month = calendar.get(Calendar.MONTH)+1;
            String date = df.format(rptdate);
            Long orgid = d.getLong("org");
            String orgnumber = d.getString("org.number");
            String orgname = d.getString("org.name");
            Long supplyorgno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.supplyorg"));
            String supplyorgnumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.number"));
            String supplyorgname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.name"));
            Long supplierno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.supplier"));
            String suppliernumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplier.number"));
            String suppliername = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplier.name"));
            Long matgrono = d.getLong("matintoentity.materialid.group");
            String matgronumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.materialid.group.number"));
            String matgroname = d.getString("matintoentity.materialid.group.name");
            Long materialno = d.getLong("matintoentity.materialid");
            String materialnumber = d.getString("matintoentity.materialid.number");
            String materialname = d.getString("matintoentity.materialid.name");
            Long subinspectorno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.subinspector"));
            String subinspectornumber = InsRptCommonQueryUtil.stringCheck(InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.number")));
            String subinspectorname = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.name"));
            Long unitfield = null;
            String unitfieldName = null;
            String modelnum = d.getString("matintoentity.materialid.modelnum");
            // Candidate key values indexed by dimension code minus one: code 1 year at 0, code 3
            // date at 2, code 8 supplier at 7, code 9 subinspector at 8.
            List<Object> tl = new ArrayList<>(9);
            tl.add(year);
            tl.add(month);
            tl.add(date);
            tl.add(orgid);
            tl.add(supplyorgno);
            tl.add(matgrono);
            tl.add(materialno);
            tl.add(supplierno);
            tl.add(subinspectorno);
            List<Object> mk = new ArrayList<>();
            for (String s:split){
                if (!"".equals(s)) {
                    // Month alone would merge the same month of different years, so when code 2 is
                    // chosen without code 1 the year is added before the month, e.g. codes 2,4
                    // give the key [year, month, orgid].
                    if ("2".equals(s) && !split.contains("1")){
                        mk.add(tl.get(Integer.parseInt(s)-2));
                    }
                    int r = Integer.parseInt(s) - 1;
                    mk.add(tl.get(r));
                    // An r of 6 is code 7, material; the unit is read only in that case, so
                    // without the material dimension baseunit and its name stay null in the row.
                    if (6 == r) {
                        unitfield = d.getLong("matintoentity.unitfield");
                        unitfieldName = d.getString("matintoentity.unitfield.name");
                    }
                }
            }

            // A missing sampling result leaves an empty string, which counts toward the batch
            // total but toward neither the qualified nor the unqualified count.
            String inspectresult = "";
            if (d.get("matintoentity.samplingresult")!=null){
                inspectresult = d.get("matintoentity.samplingresult").toString();//*质检结果(单据)
            }
            // Quantities are parsed from their text form, so each must be non-null and numeric.
            BigDecimal materialqty = new BigDecimal(d.get("matintoentity.materialqty").toString());
            BigDecimal qualifiedqty = new BigDecimal(d.get("matintoentity.qualiqty").toString());
            BigDecimal unqualifiedqty = new BigDecimal(d.get("matintoentity.unqualiqty").toString());
            // List equality compares elements, so rows with equal dimension values land on the
            // same entry; with no dimension chosen the key is empty and all rows fold into one
            // summary row.
            Object o = m.get(mk);
            if (o == null){//首次
                Map<String, Object> tempTarget = defaultTarget;
                // The organization's own target replaces the default only when dimension 4 is
                // chosen and a target exists for that id.
                if (mulcounttype.contains("4") && null != targetMap.get(orgid))
                    tempTarget = targetMap.get(orgid);
                // Names, numbers, model and other descriptive columns come from the first row of
                // the group and are not updated afterwards; counters and rates start at zero.
                o = new Object[] {year,month,date,
                        orgid,orgname,supplyorgno,supplyorgname,
                        supplierno,suppliername,matgrono,matgroname,
                        materialno,materialname,subinspectorno,subinspectorname,
                        BigDecimal.ZERO,BigDecimal.ZERO,BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchpassrate")),
                        BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchunpassrate")),
                        BigDecimal.ZERO,
                        unitfield,BigDecimal.ZERO,BigDecimal.ZERO,BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("passrate")),
                        BigDecimal.ZERO,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("unpassrate")),
                        BigDecimal.ZERO,
                    InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("ppmtarget")),BigDecimal.ZERO,"","","",
                    orgnumber,supplyorgnumber,suppliernumber,matgronumber,materialnumber,subinspectornumber,unitfieldName,modelnum,
                    year,month
                };
                // Stored once; later rows of the same group update this array in place.
                m.put(mk, (Object[]) o);
            }

            // The batch total is raised before the rate divisions below, so the divisor is at
            // least 1; e.g. 3 qualified of 4 batches gives 0.7500 times 100, a rate of 75.0000.
            Object[] bds = (Object[]) o;
            //送检批数
            bds[15] = ((BigDecimal)bds[15]).add(BigDecimal.ONE);
            //检验结果 批批 B为合格批
            //判断是否是合格不合格
            if ("C".equals(inspectresult)){//不合格
                //批批不合格数
                bds[17] = ((BigDecimal)bds[17]).add(BigDecimal.ONE);
            }
            else if ("B".equals(inspectresult)){//合格
                //批批合格数
                bds[16] = ((BigDecimal)bds[16]).add(BigDecimal.ONE);
            }//B:合格品批 C:不合格品批

            //批批合格率
            bds[19] = ((BigDecimal)bds[16]).divide(((BigDecimal)bds[15]),4,RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            //批批不合格率
            bds[21] = ((BigDecimal)bds[17]).divide(((BigDecimal)bds[15]),4,RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            //送检物料总数
            bds[23] = ((BigDecimal)bds[23]).add(materialqty);
            // Stripping and then taking plain text turns 100.00 into 100 rather than 1E+2, and
            // 12.500 into 12.5, before formatting.
            String ps=((BigDecimal)bds[23]).stripTrailingZeros().toPlainString();
            bds[32] = InsRptCommonQueryUtil.formatQtyString(ps);
            //送检物料总数合格数
            bds[24] = ((BigDecimal)bds[24]).add(qualifiedqty);
            ps=((BigDecimal)bds[24]).stripTrailingZeros().toPlainString();
            bds[33] = InsRptCommonQueryUtil.formatQtyString(ps);
            //送检物料总数不合格数
            bds[25] = ((BigDecimal)bds[25]).add(unqualifiedqty);
            ps=((BigDecimal)bds[25]).stripTrailingZeros().toPlainString();
            bds[34] = InsRptCommonQueryUtil.formatQtyString(ps);
            //送检物料合格数占比
            if (((BigDecimal)bds[23]).compareTo(BigDecimal.ZERO)!=0){
                // Quantity rates are recomputed from the running totals on every row, so the
                // group's last row leaves its final values. A zero quantity total skips them,
                // avoiding division by zero, and they keep their prior value (zero at first). PPM
                // uses scale 7: 2 unqualified of 1000 gives 0.0020000 times 1000000, which is
                // 2000.
                bds[27] = ((BigDecimal)bds[24]).divide(((BigDecimal)bds[23]),4,RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                //送检物料不合格数占比
                bds[29] = ((BigDecimal)bds[25]).divide(((BigDecimal)bds[23]),4,RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                //送检物料PPM
                bds[31] = ((BigDecimal)bds[25]).divide(((BigDecimal)bds[23]),7,RoundingMode.HALF_UP).multiply(new BigDecimal(1000000));
            }
        }
        // Rows are added in sorted order and built into the DataSet using the fields and dataTypes
        // columns.
        List<Object[]> ol = new ArrayList<>(m.size());
        for (Map.Entry<List<Object>,Object[]>  en: getSortList(m,split)){
            Object[] value = en.getValue();
            ol.add(value);
        }
        DataSet dataSet = RptListUtil.buildDataSet("qcqs_insbadrpt", fields, dataTypes, ol, null);
        return dataSet;
    }
    /**
     * Orders entries by the selected dimensions in a fixed priority, regardless of their order in
     * split: year, month (year then month), date, organization, supply organization, material
     * group, material, supplier, subinspector. Each branch fires only on a difference, so equal
     * values fall through to the next chosen dimension. For example, with codes 4 and 7, equal
     * organization ids and then material ids 5 and 9 give a negative result. Ids compare as
     * BigDecimal values.
     */
    private static List<Map.Entry<List<Object>,Object[]>> getSortList(Map<List<Object> ,Object[]> map, List<String> split){
        List<Map.Entry<List<Object>, Object[]>> lstEntry = new ArrayList<>(map.entrySet());
        Collections.sort(lstEntry,(e1, e2) -> {
            Object[] o1 = e1.getValue();
            Object[] o2 = e2.getValue();
            int r = 0;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            Date d1;
            Date d2;
            try {
                // The date slot is parsed for every pair even when dimension 3 is not chosen, and
                // an unparsable value aborts the sort with KDException.
                d1 = df.parse(o1[2].toString());
                d2 = df.parse(o2[2].toString());
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.parse,
                        String.format(ResManager.loadKDString("日期转换异常。错误信息：%s。",
                                "InsQuaRptData_0", "qmc-qcqs-business",
                                new Object[0]), e.getMessage()));
            }
            try {
                if (split.contains("1") && Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0) {//年份
                    r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                }
                else if (split.contains("2") && (Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0 || Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString()) != 0)) {
                    // Reached when month is chosen and year or month differs; year is compared
                    // first, so a month dimension without year still orders across years.
                    if (Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0)//月份
                        r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                    else r = Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString());
                }
                else if (split.contains("3") && d1.compareTo(d2) != 0) {//日期
                    r = d1.compareTo(d2);
                }
                else if (split.contains("4") && (new BigDecimal(o1[3].toString())).compareTo(new BigDecimal(o2[3].toString())) != 0) {//组织
                    r = (new BigDecimal(o1[3].toString())).compareTo(new BigDecimal(o2[3].toString()));
                }
                else if (split.contains("5") && (new BigDecimal(o1[5].toString())).compareTo(new BigDecimal(o2[5].toString())) != 0) {//供应组织
                    r = (new BigDecimal(o1[5].toString())).compareTo(new BigDecimal(o2[5].toString()));
                }
                else if (split.contains("6") && (new BigDecimal(o1[9].toString())).compareTo(new BigDecimal(o2[9].toString())) != 0) {//物料组
                    r = (new BigDecimal(o1[9].toString())).compareTo(new BigDecimal(o2[9].toString()));
                }
                else if (split.contains("7") && (new BigDecimal(o1[11].toString())).compareTo(new BigDecimal(o2[11].toString())) != 0) {//物料
                    r = (new BigDecimal(o1[11].toString())).compareTo(new BigDecimal(o2[11].toString()));
                }
                else if (split.contains("8") && (new BigDecimal(o1[7].toString())).compareTo(new BigDecimal(o2[7].toString())) != 0) {//供应商
                    r = (new BigDecimal(o1[7].toString())).compareTo(new BigDecimal(o2[7].toString()));
                }
                else if (split.contains("9") && (new BigDecimal(o1[13].toString())).compareTo(new BigDecimal(o2[13].toString())) != 0) {//送检人
                    r = (new BigDecimal(o1[13].toString())).compareTo(new BigDecimal(o2[13].toString()));
                }
            }catch (Exception e){
                // Any other failure, such as a null or non-numeric value, is logged, and the pair
                // compares as equal with r still 0, so the stable sort keeps its first-seen order.
                logger.info("字段比较有误："+e.getMessage());
            }
            return r;
        });
        return lstEntry;
    }
}
