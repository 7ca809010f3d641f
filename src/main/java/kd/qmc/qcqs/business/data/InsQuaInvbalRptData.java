/*
 * Aggregates inspection entry records into report rows grouped by the dimension codes passed in a
 * comma-separated string, and returns them as a DataSet for the "qcqs_invbalinsquarpt" report.
 * dealResult builds one row array per distinct key of dimension values. It adds up batch counts
 * and base-unit quantities for each group and recomputes pass rates, fail rates and ppm after
 * every record, so the values reflect all records seen so far. It then sorts the groups with
 * getSortList and passes the rows, together with the static fields and dataTypes arrays, to
 * RptListUtil. getHideMap stands apart and only returns a fixed lookup map.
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
 * 合格库存 报表取数处理
 */
public class InsQuaInvbalRptData {
    /**
     * Used only to log comparison failures inside the getSortList comparator.
     */
    private static Log logger = LogFactory.getLog(InsQuaInvbalRptData.class);

    /**
     * Column names in the exact order of each row array built in dealResult, 45 entries long.
     * dealResult reads and writes row cells by these positions, for example 15 for the batch
     * total, 23 for the inspected quantity and 31 for ppm.
     */
    private static String[] fields={"rptyear","rptmonth","rptdate","orgno","orgname","supplyorgno","supplyorgname",
            "warehouseno","warehousename","matgrono","matgroname","materialno","materialname",
            "subinspectorno","subinspectorname","batchtotal","quabatch","unqualifybatch",
            "batquaratetag","batquarate","batunquaratetag","batunquarate",
            "baseunit","insqty","quaqty","unquaqty","proquaratetag","proquarate",
            "prounquaratetag","prounquarate","ppmtag","ppmreal",
            "insqtystr","quaqtystr","unquaqtystr","orgnov","supplyorgnov","warehousenov","matgronov","materialnov",
            "subinspectornov","baseunitv","modelnum","year","month"};

    /**
     * Types parallel to fields. Position 22, baseunit, holds the unit id, which stays null unless
     * the material dimension (code 7) is selected.
     */
    private static DataType[] dataTypes={DataType.StringType,DataType.StringType,DataType.StringType,DataType.LongType,
            DataType.StringType,DataType.LongType,DataType.StringType,DataType.LongType,DataType.StringType,
            DataType.LongType,DataType.StringType,DataType.LongType,DataType.StringType,DataType.LongType,DataType.StringType,
            DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.LongType,
            DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
            DataType.BigDecimalType,DataType.StringType,DataType.StringType,DataType.StringType,
            DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,
            DataType.StringType,DataType.StringType,DataType.StringType,DataType.IntegerType,DataType.IntegerType};

    /**
     * 获取字段的层级关系
     * 结果要反映在报表参数中的字段，层级关系有以下原则：
     * 1、TOP层为年INT；
     * 2、1级关系为月INT、
     * 3、2级关系为日期STR；
     * 4、3级关系为组织INT；
     * 5、4级关系为供应组织INT；
     * 6、5级关系为物料组INT；
     * 7、6级关系为物料INT；
     * 8、7级关系为仓库INT；
     * 8、8级关系为质检员INT；
     * @return
     */
    public Map<Integer,Integer[]> getHideMap()
    {
        // A new map is built on every call, keyed by dimension codes 1 to 9 (the same codes
        // dealResult reads from mulcounttype), so a caller may change the returned map freely.
        Map<Integer,Integer[]> im=new HashMap<>();
        im.put(1, new Integer[]{0});
        im.put(2, new Integer[]{0,1});
        im.put(3, new Integer[]{2});
        im.put(4, new Integer[]{3,4});
        im.put(5, new Integer[]{5,6});
        im.put(6, new Integer[]{9,10});
        im.put(7, new Integer[]{11,12,13,16});
        im.put(8, new Integer[]{7,8});
        im.put(9, new Integer[]{14,15});
        return im;
    }

    /**
     * 按统计维度汇总检验数据并构建报表数据集
     * @param mulcounttype
     * @param query
     * @param orgIds
     * @return
     */
    public static DataSet dealResult(String mulcounttype,DynamicObjectCollection query,List<Long> orgIds)
    {
        // LinkedHashMap keeps groups in order of first appearance, and List keys compare by their
        // elements, so records with equal dimension values share one row.
        Map<List<Object>,Object[]> m=new LinkedHashMap<>();
        // A null query returns null before any target lookup. orgIds and mulcounttype must be
        // non-null for the lines below.
        if(query==null)
            return null;

        // Org-specific target rates are used only when the org dimension is selected. Otherwise
        // the default target, looked up with org id -1, applies.
        Map<Long,Map<String,Object>> targetMap = TargetConfUtil.getTarget("qcqs_invbalinsquarpt",orgIds.toArray());
        Map<String,Object> defaultTarget = TargetConfUtil.getTarget("qcqs_invbalinsquarpt", Long.valueOf(-1L));

        // Each entry of the list returned here is parsed below as an integer dimension code from 1
        // to 9. Empty entries are skipped.
        List<String> split = Arrays.asList(InsRptCommonQueryUtil.getSortMulcounttype(mulcounttype.split(",")));
        for(DynamicObject d:query)
        {
            // inspeenddate must be non-null. Calendar.MONTH is zero-based, hence the +1 for month.
            Date rptdate=d.getDate("inspeenddate");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(rptdate);
            // The yyyy-MM-dd format is what getSortList parses back when it compares rows by date.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            String date=df.format(rptdate);
            Long orgid = d.getLong("org");
            String orgnumber = d.getString("org.number");
            String orgname = d.getString("org.name");
            Long supplyorgno= InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.supplyorg"));
            String supplyorgnumber= InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.number"));
            String supplyorgname= InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.supplyorg.name"));
            Long warehouseno=InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.warehouse"));
            String warehousenumber=InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.warehouse.number"));
            String warehousename=InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.warehouse.name"));
            Long matgrono = d.getLong("matintoentity.materialid.group");
            String matgronumber = InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.materialid.group.number"));
            String matgroname = d.getString("matintoentity.materialid.group.name");
            Long materialno = d.getLong("matintoentity.materialid");
            String materialnumber = d.getString("matintoentity.materialid.number");
            String materialname = d.getString("matintoentity.materialid.name");
            Long subinspectorno = InsRptCommonQueryUtil.longCheck(d.getLong("matintoentity.subinspector"));
            String subinspectornumber=InsRptCommonQueryUtil.stringCheck(InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.number")));
            String subinspectorname=InsRptCommonQueryUtil.stringCheck(d.getString("matintoentity.subinspector.name"));
            // Stays null unless the material dimension (code 7) is selected, so rows grouped
            // without material carry no unit.
            Long unitfield=null;
            String unitfieldName=null;
            String modelnum=d.getString("matintoentity.materialid.modelnum");

            // Candidate key values: dimension code n maps to tl[n-1], e.g. code 4 maps to orgid at
            // position 3.
            List<Object> tl = new ArrayList<>(9);
            tl.add(year);
            tl.add(month);
            tl.add(date);
            tl.add(orgid);
            tl.add(supplyorgno);
            tl.add(matgrono);
            tl.add(materialno);
            tl.add(warehouseno);
            tl.add(subinspectorno);

            List<Object> mk = new ArrayList<>();
            for (String s : split) {
                if (!"".equals(s))
                {
                    // Month without year would merge month 5 of two different years, so tl[0]
                    // (year) is put in the key before the month.
                    if ("2".equals(s) && !split.contains("1") )
                        mk.add(tl.get(Integer.parseInt(s) - 2));
                    int r = Integer.parseInt(s) - 1;
                    mk.add(tl.get(r));
                    // r is 6 for code 7 (material). The unit is read only then, because a group
                    // mixing materials has no single unit.
                    if(6 == r){
                        unitfield=d.getLong("matintoentity.unitfield");
                        unitfieldName=d.getString("matintoentity.unitfield.name");
                    }
                }
            }

            // A missing sampling result becomes an empty string, which later counts toward the
            // batch total but neither the qualified nor the unqualified batches.
            String inspectresult="";
            if(d.get("matintoentity.samplingresult")!=null)
                inspectresult=d.get("matintoentity.samplingresult").toString();

            // All three quantities must be non-null, since toString is called on them directly.
            BigDecimal materialqty= new BigDecimal(d.get("matintoentity.materialqty").toString());
            BigDecimal qualifiedqty=new BigDecimal(d.get("matintoentity.qualiqty").toString());
            BigDecimal unqualifiedqty=new BigDecimal(d.get("matintoentity.unqualiqty").toString());

            // The key mk holds only the selected dimension values. With no codes selected it is an
            // empty list and every record falls into one group.
            Object o = m.get(mk);
            if(o==null)
            {
                Map<String,Object> tempTarget = defaultTarget;
                // Substring test on the raw code string. Codes are single digits, so "4" matches
                // only the org dimension.
                if(mulcounttype.contains("4") && null != targetMap.get(orgid)){
                    tempTarget = targetMap.get(orgid);
                }
                BigDecimal zero=BigDecimal.ZERO;
                // Columns outside the key keep the values of the first record in the group. Target
                // tags are fixed here, and the three quantity string columns start empty and are
                // filled below.
                o=new Object[]{year,month,date,orgid,orgname,supplyorgno,supplyorgname,warehouseno,warehousename,matgrono,matgroname,
                        materialno,materialname,subinspectorno,subinspectorname,
                        zero,zero,zero,InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchpassrate")),zero,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("batchunpassrate")),zero,
                        unitfield,zero,zero,zero,InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("passrate")),zero,
                        InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("unpassrate")), zero, InsRptCommonQueryUtil.tagRateCheck(tempTarget.get("ppmtarget")), zero,
                        "","","",
                        orgnumber,supplyorgnumber,warehousenumber,matgronumber,materialnumber,subinspectornumber,unitfieldName,modelnum,year,month};
                m.put(mk, (Object[]) o);
            }
            // The array is the map value itself, so the updates below change the stored row in
            // place.
            Object[] bds = (Object[]) o;

            //批次总数
            bds[15] = ((BigDecimal)bds[15]).add(BigDecimal.ONE);

            //计算合格批次与不合格批次
            if("C".equals(inspectresult)){
                // Result "C" counts as an unqualified batch and "B" as a qualified one.
                bds[17] = ((BigDecimal)bds[17]).add(BigDecimal.ONE);
            }
            else if("B".equals(inspectresult)){
                bds[16] = ((BigDecimal)bds[16]).add(BigDecimal.ONE);
            }
            // The batch total is at least 1 at this point, so the division is always defined.
            // Example: 2 qualified out of 3 gives 0.6667, times 100 is 66.6700.
            bds[19] = ((BigDecimal)bds[16]).divide(((BigDecimal) bds[15]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            bds[21] = ((BigDecimal)bds[17]).divide(((BigDecimal) bds[15]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));

            //基本单位检验数量
            bds[23] = ((BigDecimal)bds[23]).add(materialqty);
            // stripTrailingZeros plus toPlainString turns 12.500 into "12.5" and 100.00 into "100"
            // rather than "1E+2" before formatting.
            String ps = ((BigDecimal)bds[23]).stripTrailingZeros().toPlainString();
            bds[32] = InsRptCommonQueryUtil.formatQtyString(ps);

            //基本单位合格数量
            bds[24] = ((BigDecimal)bds[24]).add(qualifiedqty);
            ps = ((BigDecimal)bds[24]).stripTrailingZeros().toPlainString();
            bds[33] = InsRptCommonQueryUtil.formatQtyString(ps);

            //基本单位不合格数量
            bds[25]  = ((BigDecimal)bds[25]).add(unqualifiedqty);
            ps = ((BigDecimal)bds[25]).stripTrailingZeros().toPlainString();
            bds[34] = InsRptCommonQueryUtil.formatQtyString(ps);

            // When the inspected quantity is zero, the three rates are skipped and keep their
            // current values. Example: 3 unqualified out of 1000 gives a fail rate of 0.0030 × 100
            // = 0.3000 and ppm of 0.0030000 × 1000000 = 3000.
            if(((BigDecimal)bds[23]).compareTo(BigDecimal.ZERO)!=0){
                //合格率=合格数量/检验数量
                bds[27] = ((BigDecimal)bds[24]).divide(((BigDecimal) bds[23]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                //不合格率=不合格数量/检验数量
                bds[29] = ((BigDecimal)bds[25]).divide(((BigDecimal) bds[23]), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                //不合格ppm
                bds[31] = ((BigDecimal)bds[25]).divide(((BigDecimal) bds[23]), 7, RoundingMode.HALF_UP).multiply(new BigDecimal(1000000));
            }
        }
        // Holds only the row arrays. The keys are no longer needed once the groups are sorted.
        List<Object[]> ol=new ArrayList<>(m.size());
        for(Map.Entry<List<Object>,Object[]> en:getSortList(m,split)){
            Object[] value = en.getValue();
            ol.add(value);
        }
        // RptListUtil builds the dataset from fields and dataTypes by position, so both arrays must
        // stay the same length and order as each row.
        DataSet dataSet = RptListUtil.buildDataSet("qcqs_invbalinsquarpt",fields, dataTypes, ol, null);
        return dataSet;
    }

    /**
     * 按统计维度排序
     * @param map
     * @param mulcounttype
     * @return
     */
    private static List<Map.Entry<List<Object>, Object[]>> getSortList(Map<List<Object>,Object[]> map ,List<String> mulcounttype){
        // Sorts a copy of the entries, and the map itself is left unchanged. Collections.sort is
        // stable, so rows that compare equal keep their first-appearance order.
        List<Map.Entry<List<Object>, Object[]>> lstEntry = new ArrayList<Map.Entry<List<Object>, Object[]>>(map.entrySet());
        Collections.sort(lstEntry, (e1,e2)->{
            Object[] o1=e1.getValue();
            Object[] o2=e2.getValue();
            int r=0;
            // A new formatter is made per comparison. Dates were written by dealResult in this
            // same pattern, so parsing them back succeeds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date d1;Date d2;
            try {
                d1 = df.parse(o1[2].toString());
                d2 = df.parse(o2[2].toString());
            } catch (Exception e) {
                // Any date parse failure aborts the whole sort with a KDException carrying a
                // localized message.
                throw new KDException(e, BosErrorCode.parse, String.format(ResManager.loadKDString("日期转换异常。错误信息：%s。", "InsQuaInvbalRptData_0", "qmc-qcqs-business", new Object[0]),
                    e.getMessage()));
            }
            try {
                // Dimensions are tried in priority order year, month, date, org, supply org,
                // material group, material, warehouse, subinspector. Each is used only if
                // selected, and the first non-zero difference decides the result. Ids compare as
                // BigDecimal.
                if(mulcounttype.contains("1") && Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString())!=0)
                    r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                else if(mulcounttype.contains("2") && (Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString()) != 0 || Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString()) != 0)){
                    // For month grouping, year decides first and month only breaks ties, e.g. year
                    // 1, month 12 sorts before year 2, month 1.
                    if(Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString())!=0)
                        r = Integer.parseInt(o1[0].toString()) - Integer.parseInt(o2[0].toString());
                    else
                        r = Integer.parseInt(o1[1].toString()) - Integer.parseInt(o2[1].toString());
                }
                else if(mulcounttype.contains("3") && d1.compareTo(d2)!=0)
                    r = d1.compareTo(d2);
                else if(mulcounttype.contains("4") && (new BigDecimal(o1[3].toString()).compareTo(new BigDecimal(o2[3].toString())))!=0)
                    r = new BigDecimal(o1[3].toString()).compareTo(new BigDecimal(o2[3].toString()));
                else if(mulcounttype.contains("5") && (new BigDecimal(o1[5].toString()).compareTo(new BigDecimal(o2[5].toString())))!=0)
                    r = new BigDecimal(o1[5].toString()).compareTo(new BigDecimal(o2[5].toString()));
                else if(mulcounttype.contains("6") && (new BigDecimal(o1[9].toString()).compareTo(new BigDecimal(o2[9].toString())))!=0)
                    r = new BigDecimal(o1[9].toString()).compareTo(new BigDecimal(o2[9].toString()));
                else if(mulcounttype.contains("7") && (new BigDecimal(o1[11].toString()).compareTo(new BigDecimal(o2[11].toString())))!=0)
                    r = new BigDecimal(o1[11].toString()).compareTo(new BigDecimal(o2[11].toString()));
                else if(mulcounttype.contains("8") && (new BigDecimal(o1[7].toString()).compareTo(new BigDecimal(o2[7].toString())))!=0)
                    r = new BigDecimal(o1[7].toString()).compareTo(new BigDecimal(o2[7].toString()));
                else if(mulcounttype.contains("9") && (new BigDecimal(o1[13].toString()).compareTo(new BigDecimal(o2[13].toString())))!=0)
                    r = new BigDecimal(o1[13].toString()).compareTo(new BigDecimal(o2[13].toString()));
            } catch (Exception e3) {
                // A null id makes toString throw inside a condition. The exception is logged here
                // and r stays 0, so the pair counts as equal.
                logger.info("字段比较有误："+e3.getMessage());
            }

            // 0 means no selected dimension differs.
            return r;
        });
        return lstEntry;
    }
}
