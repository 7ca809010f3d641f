package kd.qmc.qcqs.business.inter;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * 报表类型公用样式接口
 */
public interface IInsRptCommonInter {
	/**
	 * 获得隐藏明细列
	 *
	 * @return Map<Integer, Integer[]>
	 */
    Map<Integer, Integer[]> getHideMap();

    /**
     * Field keys that are hidden in the report view; only the keys are declared here, so how they
     * are hidden depends on the implementation.
     */
    String[] getHideFields();

    String[] getXname();

    /**
     * 行分组合并
     */
    Map<Integer, Integer[]> getXim();

    /**
     * Form id of the bill this report reads from.
     */
    String getBillForm();

    /**
     * Form id of the list form embedded as the drill-down view inside the report.
     */
    String getListForm();

    /**
     * 过滤器扩展
     */
    List<QFilter> addFilters(List<QFilter> filters);

    /**
     * 查询数据
     */
    boolean queryData(List<QFilter> filters, ReportQueryParam queryParam);

    /**
     * 处理结果列表
     * 过滤结果列表，可以重写进行过滤
     *
     * @param countType  计算类型
     * @param dataresult dataresult
     * @param biztypes   需要过滤出来的BizTypes
     * @return DataSet
     */
    DataSet dealResult(String countType, DynamicObjectCollection dataresult, List<Long> biztypes);

    /**
     * 处理结果列表
     *
     * @param countType  计算类型
     * @param dataresult dataresult
     * @return DataSet
     */
    DataSet dealResult(String countType, DynamicObjectCollection dataresult);
}
