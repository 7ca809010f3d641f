/*
 * Aggregates production-sourced defect-handling entry rows into a ranked report DataSet with share
 * and cumulative share columns. dealResult picks the grouping key by comparing counttype with the
 * ids of ManuBadAnalysisDimEnum constants and sums unqualified quantity per key. It then orders
 * the groups with getDescSortList and computes the percentages in that order. Each group is an
 * Object[] of 26 positions that line up with fields and dataTypes, so the three must be edited
 * together.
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
import kd.qmc.qcqs.common.util.ManuBadAnalysisDimEnum;

/**
 * 生产来源不良品处理结果报表
 *
 */
public class InsBadDealManuRptData {

	/**
	 * Positions 0 to 8 hold the ids and names of type, mode, work center and material, plus the
	 * unit. Positions 9 to 12 hold quantity, share, cumulative share and quantity text, and 13 to
	 * 16 hold numbers. Positions 17 to 19, 20 to 22 and 23 to 25 hold id, name and number of the
	 * production workshop, operation and responsible workshop. Columns ending in "no" carry ids,
	 * and those ending in "nov" carry numbers.
	 */
	private static String[] fields = {"unquaprobno", "unquaprobname", "handmethedno","handmethedname", "oprworkcenterno",
            "oprworkcentername", "materialno", "materialname", "baseunit", "unquaqty", "unqqtyprop", "cumunqqtyprop", 
            "unquastr", "unquaprobnov", "handmethednov", "oprworkcenternov", "materialnov", "productionworkshopno",
            "productionworkshopname", "productionworkshopnov", "oproperationno", "oproperationname", "oproperationnov",
            "oprworkshopno", "oprworkshopname","oprworkshopnov"};
    private static DataType[] dataTypes ={DataType.LongType,DataType.StringType,DataType.LongType,DataType.StringType,
    											DataType.LongType,DataType.StringType,DataType.LongType,DataType.StringType,
    											DataType.LongType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,
    											DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,
    											DataType.StringType,DataType.LongType, DataType.StringType,DataType.StringType,
    											DataType.LongType, DataType.StringType,DataType.StringType,
    											DataType.LongType, DataType.StringType,DataType.StringType};

    /**
     * A counttype matching no dimension id gives an empty key, so all rows end up in one group. A
     * null query returns null rather than an empty DataSet.
     */
    public static DataSet dealResult(String counttype,DynamicObjectCollection query) {
        
		Map<List<Object>, Object[]> tempMap = new LinkedHashMap<List<Object>, Object[]>();
		if (query == null){
			return null;
		}
		BigDecimal ttb = BigDecimal.ZERO;
		for (DynamicObject d : query) {
			// 不良项目
			Long uqtid = d.getLong("materialentry.unqualitype");
			String uqtno = d.getString("materialentry.unqualitype.number");
			String uqtname = d.getString("materialentry.unqualitype.name");
			// 处置方式
			Long nhmid = d.getLong("materialentry.newhandmode");
			String nhmno = d.getString("materialentry.newhandmode.number");
			String nhmname = d.getString("materialentry.newhandmode.name");
			// 责任单位班组
			Long oprWorkCenterId = d.getLong("materialentry.oprworkcenter");
			String oprWorkCenterNo = d.getString("materialentry.oprworkcenter.number");
			String oprWorkCenterName = "";
			// The names of the work center and the responsible workshop are read only for nonzero
			// ids and otherwise stay empty.
			if (oprWorkCenterId != 0) {
				oprWorkCenterName = d.getString("materialentry.oprworkcenter.name");
			}
			Long oprWorkShopId = d.getLong("materialentry.oprworkshop");
			String oprWorkShopNo = d.getString("materialentry.oprworkshop.number");
			String oprWorkShopName = "";
			if (oprWorkShopId != 0) {
				oprWorkShopName = d.getString("materialentry.oprworkshop.name");
			}

			// 不良物料
			Long mtid = d.getLong("materialentry.materielid");
			String mtno = d.getString("materialentry.materielid.number");
			String mtname = d.getString("materialentry.materielid.name");
			// 不良数量
			BigDecimal unqualifiedqty = new BigDecimal(d.get("materialentry.unqualiqty").toString());
			Long unitfield = null;
			
			// 生产车间
			Long productionworkshopno = InsRptCommonQueryUtil.longCheck(d.getLong("materialentry.productionworkshop"));
			String productionworkshopnumber = InsRptCommonQueryUtil.stringCheck(d.getString("materialentry.productionworkshop.number"));
			String productionworkshopname = InsRptCommonQueryUtil.stringCheck(d.getString("materialentry.productionworkshop.name"));
			// 工序
			Long oproperationno = InsRptCommonQueryUtil.longCheck(d.getLong("materialentry.oproperation"));
			String oproperationnumber = InsRptCommonQueryUtil.stringCheck(d.getString("materialentry.oproperation.number"));
			String oproperationname = InsRptCommonQueryUtil.stringCheck(d.getString("materialentry.oproperation.name"));
		
			List<Object> mk = new ArrayList<Object>();
			if (ManuBadAnalysisDimEnum.PROBLEMBADGROUP.getId().equals(counttype)) {
				mk.add(uqtid);
			} else if (ManuBadAnalysisDimEnum.HANDMETHED.getId().equals(counttype)) {
				mk.add(nhmid);
			} else if (ManuBadAnalysisDimEnum.OPRWORKCENTER.getId().equals(counttype)) {
				mk.add(oprWorkCenterId);
			} else if (ManuBadAnalysisDimEnum.MATERIAL.getId().equals(counttype)) {
				// Only the material dimension reads the unit, so column 8 is null for every other
				// dimension.
				unitfield = d.getLong("materialentry.unit");
				mk.add(mtid);
			} else if(ManuBadAnalysisDimEnum.PRODUCTWORKSHOP.getId().equals(counttype)) {
				mk.add(productionworkshopno);
            } else if(ManuBadAnalysisDimEnum.OPROPERATION.getId().equals(counttype)) {
            	mk.add(oproperationno);
            } else if(ManuBadAnalysisDimEnum.OPRWORKSHOP.getId().equals(counttype)) {
				mk.add(oprWorkShopId);
			}

			// Keys are lists compared by content, so rows with the same id share one entry, and
			// the LinkedHashMap keeps entries in first-seen order.
			Object objset = tempMap.get(mk);
			if (objset == null) {
				// Non-key columns come only from the first row of each group. For example, when
				// grouping by operation, the material shown is that of the first row seen for the
				// operation.
				objset = new Object[] { uqtid, uqtname, nhmid, nhmname, oprWorkCenterId, oprWorkCenterName, mtid, mtname, unitfield,
						BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "", uqtno, nhmno, oprWorkCenterNo, mtno,
						productionworkshopno, productionworkshopname,productionworkshopnumber,oproperationno,oproperationname, oproperationnumber,
						oprWorkShopId, oprWorkShopName, oprWorkShopNo};
				tempMap.put(mk, (Object[]) objset);
			}

			Object[] bds = (Object[]) objset;
			bds[9] = ((BigDecimal) bds[9]).add(unqualifiedqty);
			// Trailing zeros are stripped before formatting, e.g. a sum of 8.000 goes in as "8".
			String ps = ((BigDecimal) bds[9]).stripTrailingZeros().toPlainString();
			bds[12] = InsRptCommonQueryUtil.formatQtyString(ps);
			ttb = ttb.add(unqualifiedqty);
		}
		
		BigDecimal ti = BigDecimal.ZERO;
		List<Map.Entry<List<Object>, Object[]>> descSortList = getDescSortList(tempMap);
		List<Object[]> objList = new ArrayList<Object[]>(descSortList.size());
		//若按责任单位班组或物料统计则重新汇总数量
		if (ManuBadAnalysisDimEnum.OPRWORKCENTER.getId().equals(counttype) || ManuBadAnalysisDimEnum.MATERIAL.getId().equals(counttype)) {
			List<Map.Entry<List<Object>, Object[]>> r = new ArrayList<Map.Entry<List<Object>, Object[]>>(10);
			BigDecimal uq = BigDecimal.ZERO;
			for (Map.Entry<List<Object>, Object[]> et : descSortList) {
				uq = uq.add(((BigDecimal) et.getValue()[9]));
				r.add(et);
			}
			descSortList = r;
			ttb = uq;
		}
		int r = 1;
		for (Map.Entry<List<Object>, Object[]> en : descSortList) {
			Object[] value = en.getValue();
			// A zero total leaves the shares at zero.
			if (ttb.compareTo(BigDecimal.ZERO) == 0) {
				objList.add(value);
				continue;
			}
			// Each share is quantity × 100 / total at two decimals, rounded half up. Groups 5, 3
			// and 2 out of 10 give 50.00, 30.00 and 20.00, with cumulative 50.00, 80.00 and 100.
			value[10] = ((BigDecimal) value[9]).multiply(new BigDecimal(100))
					.divide(ttb, 2, RoundingMode.HALF_UP).setScale(2,RoundingMode.HALF_UP);
			// The last ranked row always shows 100, so rounding does not leave the total at e.g.
			// 99.99 for three groups of 1.
			if (r == descSortList.size()) {
				value[11] = new BigDecimal("100");
			} else {
				ti = ti.add(((BigDecimal) value[9]).multiply(new BigDecimal(100)).divide(ttb, 2, RoundingMode.HALF_UP)
						.setScale(2, RoundingMode.HALF_UP));
				// Half-up rounding of several shares can sum past 100 before the last row, so the
				// running value is held at 100.
				if (ti.compareTo(new BigDecimal("100")) > 0) {
					ti = new BigDecimal("100");
				}
				value[11] = ti;
			}
			// r counts only rows that reached the share calculation; with a zero total it stays at
			// 1.
			r++;
			objList.add(value);
		}
		// Every group is passed on in ranked order, including groups whose shares stayed zero.
		DataSet dataSet = RptListUtil.buildDataSet("qcqs_badgrouprpt", fields, dataTypes, objList, null);
		return dataSet;
	}

    /**
     * Sorts entries by summed quantity, largest first. The sort is stable, so groups with equal
     * totals stay in first-seen order.
     */
    private static List<Map.Entry<List<Object>, Object[]>> getDescSortList(Map<List<Object>, Object[]> m) {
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
