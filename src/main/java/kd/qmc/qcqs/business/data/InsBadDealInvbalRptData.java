/*
 * Turns queried defect-handling entry rows into a ranked report DataSet with share and cumulative
 * share columns. dealResult groups rows by the dimension picked by counttype and sums unqualified
 * quantity per group. It then sorts the groups by that sum, largest first, with getDescSortList,
 * fills each group's percentage share and running cumulative percentage, and hands the rows to
 * RptListUtil. Each group is an Object[] whose positions match fields and dataTypes one for one,
 * so all three must change together.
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
 * 不良品处理库存结果报表字段定义
 *
 */
public class InsBadDealInvbalRptData {

    /**
     * Column names in row-array order: positions 0 to 8 hold ids, names and unit; 9 the summed
     * quantity; 10 the share; 11 the cumulative share; 12 the formatted quantity text; 13 to 16
     * the numbers of type, mode, warehouse and material.
     */
    private static String[] fields = { "unquaprobno", "unquaprobname", "handmethedno","handmethedname", "warehouseno",
            "warehousename", "materialno", "materialname", "baseunit", "unquaqty", "unqqtyprop", "cumunqqtyprop", "unquastr", "unquaprobnov", "handmethednov", "warehousenov", "materialnov"};
    private static DataType[] dataTypes = { DataType.LongType,DataType.StringType,DataType.LongType,DataType.StringType,
    										DataType.LongType,DataType.StringType,DataType.LongType,DataType.StringType,
    										DataType.LongType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
    										DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType};

    /**
     * counttype "1" groups by unqualified type, "2" by handling mode, "3" by warehouse and "4" by
     * material. Any other value leaves the key list empty, so every row falls into one group. A
     * null query returns null.
     */
    public static DataSet dealResult(String counttype,DynamicObjectCollection query) {
        Map<List<Object>,Object[]> m = new LinkedHashMap<List<Object>, Object[]>();
        if(query==null) return null;
        BigDecimal ttb =BigDecimal.ZERO;
        for(DynamicObject d : query) {
            Long uqtid =  d.getLong("materialentry.unqualitype");
            String uqtno = d.getString("materialentry.unqualitype.number");
            String uqtname = d.getString("materialentry.unqualitype.name");
            Long nhmid = d.getLong("materialentry.newhandmode");
            String nhmno = d.getString("materialentry.newhandmode.number");
            String nhmname = d.getString("materialentry.newhandmode.name");
            Long warehouseid = d.getLong("materialentry.warehouse");
            String warehouseno = d.getString("materialentry.warehouse.number");
            String warehousename = "";
            // The warehouse name is read only for a nonzero warehouse id and otherwise stays
            // empty.
            if(warehouseid != 0) {
            	warehousename = d.getString("materialentry.warehouse.name");
            }
            Long mtid =  d.getLong("materialentry.materielid");
            String mtno = d.getString("materialentry.materielid.number");
            String mtname = d.getString("materialentry.materielid.name");
            // The quantity is rebuilt from its string form, so whatever numeric type the row holds
            // becomes a BigDecimal.
            BigDecimal unqualifiedqty = new BigDecimal(d.get("materialentry.unqualiqty").toString());
            Long unitfield = null;
            List<Object> mk = new ArrayList<Object>();
            if("1".equals(counttype)) {
            	mk.add(uqtid);
            } else if("2".equals(counttype)) {
            	mk.add(nhmid);
            } else if("3".equals(counttype)) {
            	mk.add(warehouseid);
            } else if("4".equals(counttype)) {
            	// Only the material dimension fills the base unit; for the other dimensions column
            	// 8 stays null.
            	unitfield = d.getLong("materialentry.unit");
            	mk.add(mtid);
            }
                          
            // List keys compare by content, so rows with equal ids share one group, and the
            // LinkedHashMap keeps groups in first-seen order.
            Object o = m.get(mk);
            if(o==null) {
            	// The first row of a group supplies all names and numbers, and later rows only add
            	// quantity. For example, when grouping by warehouse, the type and material columns
            	// show the first row's values.
            	o= new Object[] {uqtid,uqtname,nhmid,nhmname,warehouseid,warehousename,mtid,mtname,unitfield,BigDecimal.ZERO,BigDecimal.ZERO,BigDecimal.ZERO,"",uqtno,nhmno,warehouseno,mtno};
                m.put(mk, (Object[]) o);
            }
            
            Object[] bds = (Object[]) o;
            bds[9] = ((BigDecimal)bds[9]).add(unqualifiedqty);
            // The running sum is rendered without trailing zeros, e.g. 12.500 becomes "12.5",
            // before it is formatted into column 12.
            String ps = ((BigDecimal)bds[9]).stripTrailingZeros().toPlainString();
            bds[12] = InsRptCommonQueryUtil.formatQtyString(ps);
            ttb = ttb.add(unqualifiedqty);
        }
        
        BigDecimal ti=BigDecimal.ZERO;
        List<Map.Entry<List<Object>, Object[]>> descSortList = getDescSortList(m);
        List<Object[]> ol=new ArrayList<Object[]>(descSortList.size());
        // For warehouse and material, the total is taken again as the sum of the grouped
        // quantities, and the sorted entries are copied into a new list in the same order.
        if("3".equals(counttype) || "4".equals(counttype)) {
	        List<Map.Entry<List<Object>, Object[]>> r = new ArrayList<Map.Entry<List<Object>, Object[]>>(10);
	        BigDecimal uq = BigDecimal.ZERO;
	        for(Map.Entry<List<Object>, Object[]> et : descSortList) {
	        	uq = uq.add(((BigDecimal)et.getValue()[9]));
	        	r.add(et);
	        }
	        
	        descSortList = r;
	        ttb = uq;
        }
        
        int r =1;
        for(Map.Entry<List<Object>, Object[]> en : descSortList) {
            
            Object[] value = en.getValue();
            // A zero total leaves the shares at zero.
            if (ttb.compareTo(BigDecimal.ZERO) == 0) {
                ol.add(value);
                continue;
            }
            // Each share is quantity × 100 / total at two decimals, rounded half up. Groups 6, 3
            // and 1 out of 10 give shares 60.00, 30.00 and 10.00 and cumulative 60.00, 90.00 and
            // 100.
            value[10] = ((BigDecimal)value[9]).multiply(new BigDecimal(100)).divide(ttb,2,RoundingMode.HALF_UP).setScale(2,RoundingMode.HALF_UP);
            // The last ranked group is forced to 100 so the rounded shares still close at 100.
            // Three groups of 1 give 33.33 each, so the running sum reaches 66.66 and the last row
            // shows 100 rather than 99.99.
            if(r == descSortList.size()) {
            	value[11]= new BigDecimal("100");
            }else {
                ti =ti.add( ((BigDecimal)value[9]).multiply(new BigDecimal(100))
                        .divide(ttb,2,RoundingMode.HALF_UP).setScale(2,RoundingMode.HALF_UP));
                // Half-up rounding can push the running sum past 100 before the last row, so it is
                // capped at 100.
                if(ti.compareTo(new BigDecimal("100"))>0) {
                	ti = new BigDecimal("100");
                }
                value[11] = ti;
            }
            r++;
            ol.add(value);
        }
        DataSet dataSet =  RptListUtil.buildDataSet("qcqs_badgrouprpt", fields, dataTypes, ol, null);
        return dataSet;
    }


    /**
     * Orders group entries by column 9, largest first. Collections.sort is stable, so equal totals
     * keep first-seen order.
     */
    private static  List<Map.Entry<List<Object>, Object[]>> getDescSortList(Map<List<Object>, Object[]> m) {
    	
        List<Map.Entry<List<Object>, Object[]>> lstEntry = new ArrayList<Map.Entry<List<Object>, Object[]>>(m.entrySet());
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
