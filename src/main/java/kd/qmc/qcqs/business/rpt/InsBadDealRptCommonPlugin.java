/*
 * Drives a quality-inspection defect-handling report whose concrete subclasses supply the list
 * form, the extra filters, the query and the result grouping. When a query runs, verifyQuery
 * checks the filter panel, rebuilds the query parameter's filter list and hands it to queryData.
 * After the columns are created, the chart selector is rebuilt and a chart is drawn. Drawing
 * reruns the same filters, reads the collection that queryData leaves under the custom parameter
 * "queryDataSet", and groups it through dealResult. A drill-down list with the same filters is
 * opened in "flexpanelap2". The org field scopes the material-group, material and warehouse
 * pickers, so changing org clears the fields that depend on it.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.PersistedArrayRow;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.qmc.qcqs.business.inter.IInsRptCommonInter;
import kd.qmc.qcqs.common.chart.ChartFastData;
import kd.qmc.qcqs.common.chart.ChartSelect;
import kd.qmc.qcqs.common.chart.ChartTool;
import kd.qmc.qcqs.common.chart.ChartUtil;
import kd.qmc.qcqs.common.util.ManuBadAnalysisDimEnum;

/**
 * 质检不良处理报表
 */
public abstract class InsBadDealRptCommonPlugin extends AbstractReportFormPlugin
        implements BeforeF7SelectListener, IInsRptCommonInter {

    /**
     * Walks every entry of the change set, but stops at the first entry the ChartUtil value check
     * rejects, so later entries of the same change are not processed. Dependent fields are cleared
     * so they cannot keep values picked under an older scope: org clears both matgrp and
     * matsearch, and matgrp clears matsearch.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        super.propertyChanged(e);

        IDataModel model = getModel();

        String fieldName = e.getProperty().getName();

        ChangeData[] changeSet = e.getChangeSet();

        for (int i = 0; i < changeSet.length; i++) {

            ChangeData changeData = changeSet[i];

            Object newValue = changeData.getNewValue();

            Object oldValue = changeData.getOldValue();

            // A false result ends the whole loop, not just this entry.
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }

            if ("matgrp".equals(fieldName)) {
                // 变更则清空明细物料
                model.setValue("matsearch", null);
            } else if ("chartselect".equals(fieldName)) {
                // chartselect holds a numeric index string; the "-1" written when no chart is
                // available draws nothing.
                int chartIndex = Integer.parseInt(model.getValue("chartselect").toString());
                if (chartIndex >= 0) {
                    drawChart(chartIndex);
                }
            } else if ("org".equals(fieldName)) {
                //组织变更则清空物料分组
                model.setValue("matgrp", null);
                //组织变更则清空明细物料
                model.setValue("matsearch", null);
            }
        }

    }

    /**
     * Returning false stops the report query. When validation passes, the result is whatever the
     * subclass's queryData returns.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return buildFilters(queryParam);
    }

    /**
     * Validates org, then the date range, then business type. The first missing value shows a tip
     * and returns false before the filter list is touched. Otherwise the query parameter's filter
     * list is rebuilt from the panel and passed to queryData. drawChart and showDetailList call
     * this too, so each of them reruns the query.
     */
    private boolean buildFilters(ReportQueryParam queryParam) {
        IDataModel model = getModel();
        DynamicObjectCollection orgs = (DynamicObjectCollection) model.getValue("org");
        if (CollectionUtils.isEmpty(orgs)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("\u8bf7\u586b\u5199\u8d28\u68c0\u7ec4\u7ec7\u3002", "InsBadDealRptCommonPlugin_0", "qmc-qcqs-business", new Object[0]));
            return false;
        }

        Object startDate = model.getValue("daterange_startdate");
        Object endDate = model.getValue("daterange_enddate");
        if (null == startDate || null == endDate) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("\u65e5\u671f\u8303\u56f4\u4e0d\u80fd\u4e3a\u7a7a\u3002", "InsBadDealRptCommonPlugin_1", "qmc-qcqs-business", new Object[0]));
            return false;
        }
        DynamicObjectCollection biztypes = (DynamicObjectCollection) model.getValue("biztype");
        if (CollectionUtils.isEmpty(biztypes)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("\u4e1a\u52a1\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a\u3002", "InsBadDealRptCommonPlugin_2", "qmc-qcqs-business", new Object[0]));
            return false;
        }

        List<Long> org = null, responorg = null, biztype = null, matgrp = null, matsearch = null;
        List<QFilter> filter = queryParam.getFilter().getQFilters();
        // The list is refilled in place on every call; clearing first keeps repeated calls from
        // stacking duplicate conditions.
        filter.clear();
        // Only documents whose billstatus is "C" are reported.
        filter.add(new QFilter("billstatus", "=", "C"));
        Object value = model.getValue("org");// 组织
        if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
            org = new ArrayList<Long>();
            for (DynamicObject d : (DynamicObjectCollection) value) {
                // Each row of a multi-select base-data field holds the chosen record's id under
                // fbasedataid_id.
                org.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("org", "in", org));
        }
        value = model.getValue("responorg");// 责任组织
        if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
            responorg = new ArrayList<Long>();
            for (DynamicObject d : (DynamicObjectCollection) value) {
                responorg.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("materialentry.responorg", "in", responorg));
        }
        // 处理日期，范围包含所选结束日期当天
        filter.add(new QFilter("handdate", ">=", startDate));
        // Makes the range inclusive of the whole end day. If the end date is midnight of day D,
        // one day is added and 1 ms is subtracted, giving 23:59:59.999 of D. Documents handled at
        // any time on D therefore pass.
        filter.add(new QFilter("handdate", "<=", new Date(KDDateUtils.addDays((Date) endDate, 1).getTime() - 1)));
        value = model.getValue("biztype");// 业务类型
        // biztype was already checked non-empty above, so this branch is taken whenever validation
        // got this far.
        if (value != null) {
            biztype = new ArrayList<Long>();
            for (DynamicObject d : (DynamicObjectCollection) value) {
                biztype.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("biztype", "in", biztype));
        }
        // 不同报表类型增加过滤
        addFilters(filter);

        // These material conditions are appended after addFilters has run, so subclasses see the
        // list without them.
        value = model.getValue("matgrp");// 物料分组
        if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
            matgrp = new ArrayList<Long>();
            for (DynamicObject d : (DynamicObjectCollection) value) {
                matgrp.add(d.getLong("fbasedataid_id"));
            }
            // Documents reference materials rather than groups, so the selected groups are first
            // expanded into material ids through bd_materialgroupdetail.
            QFilter f = new QFilter("group.id", "in", matgrp);
            DynamicObjectCollection materialgroupdetailIds = QueryServiceHelper.query(
                    "bd_materialgroupdetail",
                    "bd_materialgroupdetail",
                    "material.id",
                    f.toArray(),
                    null
            );
            List<Long> materialIds = new ArrayList<>();
            if (materialgroupdetailIds != null && !materialgroupdetailIds.isEmpty()) {
                for (DynamicObject d : materialgroupdetailIds) {
                    materialIds.add(d.getLong("material.id"));
                }
            }
            // materialIds may be empty when no material is linked to the chosen groups; the
            // condition is added regardless.
            filter.add(new QFilter("materialentry.materielid.id", "in", materialIds));
        }
        value = model.getValue("matsearch");// 明细物料
        if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
            matsearch = new ArrayList<Long>();
            for (DynamicObject d : (DynamicObjectCollection) value) {
                matsearch.add(d.getLong("fbasedataid_id"));
            }
            // When both a group and detail materials are chosen, both conditions are added to the
            // list. Group matching uses "materielid.id" while this one compares "materielid"
            // directly with the ids.
            filter.add(new QFilter("materialentry.materielid", "in", matsearch));
        }
        // CountType
        filter.add(new QFilter("counttype", "=", getModel().getValue("counttype")));

        // The complete list, including the counttype condition, goes to queryData. Its boolean
        // becomes the result of this method and of verifyQuery.
        return queryData(filter, queryParam);
    }

    /**
     * Runs the actual query with the finished filter list. drawChart expects it to store the
     * queried rows as a DynamicObjectCollection under the custom parameter "queryDataSet".
     */
    @Override
    public abstract boolean queryData(List<QFilter> filters, ReportQueryParam queryParam);

    /**
     * Receives the shared filter list after the org, responsibility-org, date and business-type
     * conditions and before the material conditions. The returned list is not used, so any
     * additions must be made to the argument.
     */
    @Override
    public abstract List<QFilter> addFilters(List<QFilter> filters);

    /**
     * Name of the row column used as the x-axis code when the chart's count type is "3".
     */
    public abstract String getChartField();

    /**
     * Name of the row column appended under that code as the x-axis label's second line.
     */
    public abstract String getChartFieldName();

    /**
     * Hooks up the "tabap" tab, the "pre" and "next" buttons, and picker listeners for matsearch,
     * matgrp, org and biztype. The picker controls are registered only if present on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册数据下取表标签页切换回调
        Tab tab = this.getView().getControl("tabap");
        tab.addItemClickListener(this);
        // 注册按钮点击回调
        this.addClickListeners("pre", "next");
        BasedataEdit matsearch = this.getView().getControl("matsearch");// 物料
        if (matsearch != null) {
            matsearch.addBeforeF7SelectListener(this);
        }

        BasedataEdit matgrp = this.getView().getControl("matgrp");// 物料分组
        if (matgrp != null) {
            matgrp.addBeforeF7SelectListener(this);
        }

        BasedataEdit org = this.getView().getControl("org");// 质检组织
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        BasedataEdit biztype = this.getView().getControl("biztype");// 业务类型
        if (biztype != null) {
            biztype.addBeforeF7SelectListener(this);
        }
    }

    /**
     * The "config" item opens the chart settings through ChartTool. When that window closes with
     * action id "qcqs_chartsetting", closedCallBack rebuilds the selector.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("config".equals(evt.getOperationKey())) {
            ChartTool chartTool = new ChartTool(getView(), this.getView().getEntityId());
            // 显示设置页面
            chartTool.showSetting(this, getView());
        }
    }

    /**
     * Runs after each query has built the grid columns. It rebuilds the chart selector, which may
     * draw a chart, and opens the drill-down list. It then reveals "flexpanelap1", which
     * afterCreateNewData hid.
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        chartSelectInit();
        // 初始化下钻视图
        showDetailList();
        //查询完后显示下钻视图
        getView().setVisible(Boolean.TRUE, "flexpanelap1");
    }

    /**
     * 切换图形时，当前选择下拉框处理
     */
    private void chartSelectInit() {
        // 初始化当前选择下拉框
        ChartTool chartTool = new ChartTool(getView(), this.getView().getEntityId());
        // The combo is repopulated from the saved chart settings every time, so stale entries
        // never remain.
        ComboEdit comboEdit = (ComboEdit) this.getControl("chartselect");
        ChartSelect chartSelect = chartTool.getChartSelect();
        List<ComboItem> it = new ArrayList<ComboItem>();
        if (chartSelect != null && chartSelect.getChartSelectList() != null && !chartSelect.getChartSelectList().isEmpty()
                && chartSelect.getSelectedIndex() >= 0) {
            Integer si = chartSelect.getSelectedIndex();
            List<Integer> checkIndex = chartSelect.getCheckIndex();
            List<String> chartSelectList = chartSelect.getChartSelectList();
            // Removes the checked entries from highest index to lowest so earlier removals don't
            // shift later ones. For [A,B,C,D] with checkIndex [1,3], the order 3 then 1 leaves
            // [A,C]. Ascending order would remove B first, shifting D to index 2 and making index
            // 3 out of range.
            Collections.sort(checkIndex, Collections.reverseOrder());
            for (Integer index : checkIndex) {
                // intValue() selects List.remove(int), by position, rather than remove(Object),
                // which would look for an equal Integer element.
                chartSelectList.remove(index.intValue());
            }
            if (!chartSelectList.isEmpty()) {
                getView().setVisible(Boolean.TRUE, "chartselect", "chartpanel");
                int i = 0;
                for (String s : chartSelectList) {
                    // Combo values are positions 0..n-1 in the filtered list, and those are what
                    // chartselect holds and drawChart receives.
                    it.add(new ComboItem(new LocaleString(s), String.valueOf(i)));
                    i++;
                }
                comboEdit.setComboItems(it);
                // A saved selection beyond the filtered list falls back to the first chart. For
                // example, index 3 with two remaining entries becomes 0.
                if (si > chartSelectList.size() - 1) {
                    si = 0;
                }
                getModel().setValue("chartselect", si);
                // 绘制图形
                drawChart(si);
            } else {
                // With every chart unchecked, the selector and chart panel are hidden and
                // chartselect is set to "-1".
                getView().setVisible(Boolean.FALSE, "chartselect", "chartpanel");
                getModel().setValue("chartselect", "-1");
            }
        } else {
            // Also covers missing settings, an empty list, or a negative saved index.
            getView().setVisible(Boolean.FALSE, "chartselect", "chartpanel");
            getModel().setValue("chartselect", "-1");
        }
    }

    /**
     * closedCallBack
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Null events and events without an action id are ignored.
        if (closedCallBackEvent == null)
            return;
        String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.isEmpty(actionId))
            return;
        if ("qcqs_chartsetting".equals(actionId)) {
            // 初始化图形下拉选择框
            chartSelectInit();
        }
    }


    /**
     * 打开后赋默认值
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Fills the panel defaults when the report opens. The current org is preselected only if
        // it is a quality-inspection org ("fisqc") the user holds permission for, or if the user
        // is an admin or super user. The date range is set to this month's start through today,
        // and the two business types are fixed ids.
        IDataModel model = this.getModel();

        // 获取当前登录人员（导航入口）所属的质检组织（经营业务单元）
        Long currOrg = RequestContext.get().getOrgId();
        DynamicObject org = BusinessDataServiceHelper.loadSingle(currOrg, "bos_org");
        long userId = UserServiceHelper.getCurrentUserId();
        String entityName = this.getView().getEntityId();// this.getView()或formshowparameter可取到formid
        String entityTypeId = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
        String appId = this.getView().getFormShowParameter().getAppId();
        // Uses the same permission item as the org picker filter in beforeF7Select, so the default
        // and the pickable orgs come from one permission check.
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityTypeId,
                "47150e89000000ac");
        List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
        // For admin and super users the org is set even when fisqc is false or the org is null.
        if ((org != null && org.getBoolean("fisqc") && hasPermOrgs.contains(currOrg))
                || PermissionServiceHelper.isAdminUser(userId)
                || PermissionServiceHelper.isSuperUser(userId)) {
            model.setValue("org", new Object[]{currOrg});
        }
        // 设置日期范围起始时间为本月月初
        model.setValue("daterange_startdate", KDDateUtils.getTheMonthStart(0));
        model.setValue("daterange_enddate", KDDateUtils.today());
        Long[] biztypes = {Long.valueOf(959929179238017024L), Long.valueOf(959929527046481920L)};
        model.setValue("biztype", biztypes);
        // Marks the defaults as unchanged so they don't count as user edits.
        model.setDataChanged(false);
        //初始化隐藏统计图表和下钻视图
        this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
    }


    /**
     * Takes the x-axis count type from the selected chart option and rebuilds the filters, which
     * reruns queryData. It then groups the stored "queryDataSet" rows through dealResult and draws
     * into "chartpanel". When validation fails, nothing is drawn.
     */
    private void drawChart(int chartIndex) {
        ChartTool chartTool = new ChartTool(getView(), this.getView().getEntityId());
        String counttype = chartTool.getOption(chartIndex).get("xaxisselect").toString();
        if (buildFilters(this.getQueryParam())) {
            DynamicObjectCollection query = (DynamicObjectCollection) this.getQueryParam().getCustomParam().get("queryDataSet");
            DataSet dealResult = dealResult(counttype, query);
            ChartFastData chartFastData = getChartFastData(dealResult, counttype);
            chartFastData.setChartIndex(chartIndex);
            chartTool.drawChartByFlex(getView(), "chartpanel", chartFastData);
        }
    }

    /**
     * 获取echarts图表数据格式对象
     *
     * @param dataSet       DataSet
     * @param counttype     count_Type
     * @return 数据封装对象
     */
    private ChartFastData getChartFastData(DataSet dataSet, String counttype) {
        // Builds x-axis labels and three series, defect quantity, defect ratio and cumulative
        // ratio, each as an array with one slot per result row. A null dataSet yields an empty
        // ChartFastData.
        ChartFastData cfd = new ChartFastData();
        if (dataSet != null) {
            // Rows are counted on a copy, leaving dataSet itself for the iteration below; the
            // count sets the length of every array.
            int count = dataSet.copy().count("materialno", false);
            String[] xaxisData = new String[count];
            Map<String, Number[]> series = new HashMap<>();
            series.put(ResManager.loadKDString("\u4e0d\u826f\u6570\u91cf", "InsBadDealRptCommonPlugin_3", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("\u4e0d\u826f\u5360\u6bd4", "InsBadDealRptCommonPlugin_4", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("\u7d2f\u8ba1\u4e0d\u826f\u5360\u6bd4", "InsBadDealRptCommonPlugin_5", "qmc-qcqs-business", new Object[0]), new Number[count]);
            int i = 0;
            for (Row row : dataSet) {
                // Labels are "code\nname", and the columns used depend on which
                // ManuBadAnalysisDimEnum id or "3" matches counttype. No match leaves the label
                // null.
                if (ManuBadAnalysisDimEnum.PROBLEMBADGROUP.getId().equals(counttype)) {
                    // 不良项目
                    xaxisData[i] = row.getString("unquaprobnov") + "\n" + row.getString("unquaprobname");
                } else if (ManuBadAnalysisDimEnum.HANDMETHED.getId().equals(counttype)) {
                    // 处理方式
                    xaxisData[i] = row.getString("handmethednov") == null ? "" : row.getString("handmethednov").replace("null", "") + "\n" + row.getString("handmethedname");
                } else if ("3".equals(counttype)) {
                    // The ternary binds the whole concatenation, so a null code gives an empty
                    // label with no name line. Otherwise every "null" substring in the code text
                    // is removed before the newline and name are appended.
                    xaxisData[i] = row.getString(getChartField()) == null ? "" : row.getString(getChartField()).replace("null", "") + "\n" + row.getString(getChartFieldName());
                } else if (ManuBadAnalysisDimEnum.MATERIAL.getId().equals(counttype)) {
                    // 物料
                    xaxisData[i] = row.getString("materialnov") + "\n" + row.getString("materialname");
                } else if (ManuBadAnalysisDimEnum.PRODUCTWORKSHOP.getId().equals(counttype)) {
                    // 产品车间
                    boolean flag = ((PersistedArrayRow) row).getRowMeta().toString().contains("productionworkshopnov");
                    // Workshop and operation columns exist only in some result sets, so the row
                    // metadata is checked first; absent columns leave the label null. This cast
                    // requires rows of type PersistedArrayRow.
                    if (flag) {
                        xaxisData[i] = row.getString("productionworkshopnov") + "\n" + row.getString("productionworkshopname");
                    }
                } else if (ManuBadAnalysisDimEnum.OPROPERATION.getId().equals(counttype)) {
                    // 生产工序
                    boolean flag = ((PersistedArrayRow) row).getRowMeta().toString().contains("oproperationnov");
                    if (flag) {
                        xaxisData[i] = row.getString("oproperationnov") + "\n" + row.getString("oproperationname");
                    }
                } else if (ManuBadAnalysisDimEnum.OPRWORKSHOP.getId().equals(counttype)) {
                    // 生产车间
                    boolean flag = ((PersistedArrayRow) row).getRowMeta().toString().contains("oprworkshopnov");
                    if (flag) {
                        xaxisData[i] = row.getString("oprworkshopnov") + "\n" + row.getString("oprworkshopname");
                    }
                }

                // Values go into index i, the same slot as this row's label, so each bar and both
                // ratio points line up with their x-axis entry.
                series.get(ResManager.loadKDString("\u4e0d\u826f\u6570\u91cf", "InsBadDealRptCommonPlugin_3", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("unquaqty");
                series.get(ResManager.loadKDString("\u4e0d\u826f\u5360\u6bd4", "InsBadDealRptCommonPlugin_4", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("unqqtyprop");
                series.get(ResManager.loadKDString("\u7d2f\u8ba1\u4e0d\u826f\u5360\u6bd4", "InsBadDealRptCommonPlugin_5", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("cumunqqtyprop");
                i++;
            }
            cfd.setXaxisData(xaxisData);
            cfd.setSeries(series);
        }
        return cfd;
    }

    /**
     * 基础资料查询前增加条件
     * 物料分组和明细物料要根据组织过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Narrows base-data pickers. The material, group, supplier, customer and warehouse pickers
        // receive the selected org ids as "useOrgs". Without an org, the tip is shown and the
        // selection is cancelled. The org picker is limited to permitted orgs for non-admin users,
        // and the production pickers demand an org first.
        IDataModel model = getModel();
        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        if ("matgrp".equals(key) || "matsearch".equals(key) || "supsearch".equals(key)||"custsearch".equals(key)||"warehousearch".equals(key)) {
            Object v = model.getValue("org");
            List<Long> orgIds = new ArrayList<>();
            if (v != null && !((DynamicObjectCollection) v).isEmpty()) {
                for (DynamicObject d : (DynamicObjectCollection) v) {
                    orgIds.add(d.getLong("fbasedataid_id"));
                }
            }
            Map<String, Object> params = new HashMap<>(2);
            if (orgIds.size() > 0) {
                params.put("useOrgs", orgIds);
                showParameter.setCustomParams(params);
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("\u8bf7\u586b\u5199\u8d28\u68c0\u7ec4\u7ec7\u3002", "InsBadDealRptCommonPlugin_0", "qmc-qcqs-business", new Object[0]), Integer.valueOf(2500));
                e.setCancel(true);
            }
            //按物料过滤
            if ("matsearch".equals(key)) {
                // Applies the same group-to-material expansion as buildFilters, so the picker
                // offers only materials of the chosen groups.
                Object value = model.getValue("matgrp");// 物料分组,获取物料分组中数据中的物料数据
                if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
                    List<Long> matgrp = new ArrayList<Long>();
                    for (DynamicObject d : (DynamicObjectCollection) value) {
                        matgrp.add(d.getLong("fbasedataid_id"));
                    }
                    QFilter f = new QFilter("group.id", "in", matgrp);
                    DynamicObjectCollection materialgroupdetailIds = QueryServiceHelper.query(
                            "bd_materialgroupdetail",
                            "bd_materialgroupdetail",
                            "material.id",
                            f.toArray(),
                            null
                    );
                    List<Long> materialIds = new ArrayList<>();
                    if (materialgroupdetailIds != null && !materialgroupdetailIds.isEmpty()) {
                        for (DynamicObject d : materialgroupdetailIds) {
                            materialIds.add(d.getLong("material.id"));
                        }
                    }
                    showParameter.getListFilterParameter().setFilter(
                            new QFilter("id", "in", materialIds)
                    );
                }
            }
            //按仓库过滤
            else if ("warehousearch".equals(key)) {
                if (orgIds.size() > 0) {
                    // Warehouses created by a selected org, or with ctrlstrategy '5', are listed.
                    // The two conditions are joined with or().
                    QFilter qFilter = new QFilter("createorg", "in", orgIds);
                    qFilter.or(new QFilter("ctrlstrategy", "=", '5'));
                    DynamicObjectCollection warehoseCollectioin = QueryServiceHelper.query(
                            "bd_warehouse",
                            "bd_warehouse",
                            "id,createorg,ctrlstrategy",
                            qFilter.toArray(), null);
                    List<Long> warehoseIds = new ArrayList<>();
                    if (warehoseCollectioin != null && !warehoseCollectioin.isEmpty()) {
                        for (DynamicObject d : warehoseCollectioin) {
                            warehoseIds.add(d.getLong("id"));
                        }
                    }
                    showParameter.getListFilterParameter().setFilter(
                            new QFilter("id", "in", warehoseIds));
                }
            } else if ("matgrp".equals(key)) {
                // Material groups are limited to those created by a selected org; with no org the
                // id list is empty.
                QFilter qFilter = new QFilter("createorg", "in", orgIds);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if ("org".equals(key)) {
            // 质检组织ID范围 根据人员所拥有的主组织的范围去过滤
            // 如果是管理员或者超级管理员，直接显示全部组织。
            long userId = UserServiceHelper.getCurrentUserId();
            // Admin and super users get the picker unfiltered.
            if (!PermissionServiceHelper.isAdminUser(userId) && !PermissionServiceHelper.isSuperUser(userId)) {
                String entityName = this.getView().getEntityId();// this.getView()或formshowparameter可取到formid
                String entityTypeId = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
                String appId = getView().getFormShowParameter().getAppId();
                HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityTypeId,
                        "47150e89000000ac");
                QFilter qFilter = new QFilter("id", "in", allPermOrgs.getHasPermOrgs());
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else if ("oprworkshopsearch".equals(key) || "oproperationsearch".equals(key) || "centersearch".equals(key) || "productionsearch".equals(key)) {
            DynamicObjectCollection qorg = (DynamicObjectCollection) model.getValue("org");
            // This branch only warns and cancels; it sets no list filter.
            if (qorg.size() == 0) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("\u8bf7\u586b\u5199\u8d28\u68c0\u7ec4\u7ec7\u3002", "InsBadDealRptCommonPlugin_0", "qmc-qcqs-business", new Object[0]), Integer.valueOf(2500));
                e.setCancel(true);
            }
        }
    }

    /**
     * 在新增报表格式时，增加下钻页面
     */
    private void showDetailList() {
        // Rebuilds the filters, rerunning queryData, and opens the subclass's list form inside
        // "flexpanelap2". The same filter list is passed as the custom parameter "filters", so the
        // drill-down matches the report. When validation fails, no form is opened.
        FormShowParameter showParameter = new FormShowParameter();
        List<QFilter> filters;
        if (buildFilters(getQueryParam())) {
            filters = this.getQueryParam().getFilter().getQFilters();
            showParameter.setFormId(getListForm());
            Map<String, Object> params = new HashMap<>();
            params.put("filters", filters);
            showParameter.setCustomParams(params);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("flexpanelap2");
            this.getView().showForm(showParameter);
        }
    }
}
