/*
 * Base report form plugin for inspection quality reports. It checks the query panel, turns its
 * fields into QFilters in the report query's filter list, and passes that list to the subclass's
 * queryData. Once columns are created, it shows or hides them for the chosen dimensions and
 * analysis indexes. It then rebuilds the chart selector, draws a chart and opens a detail list in
 * a panel. Subclasses supply the field maps, forms, extra filters and the query. drawChart reads
 * the query result from the custom parameter "queryDataSet" after buildFilters succeeds.
 */
package kd.qmc.qcqs.business.rpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.qmc.qcqs.business.ProductInspectHelper;
import kd.qmc.qcqs.business.inter.IInsRptCommonInter;
import kd.qmc.qcqs.common.chart.ChartFastData;
import kd.qmc.qcqs.common.chart.ChartSelect;
import kd.qmc.qcqs.common.chart.ChartTool;
import kd.qmc.qcqs.common.chart.ChartUtil;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

public abstract class InsQuaRptCommonPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, IInsRptCommonInter {
    /**
     * Used only by chartSelectInit, which logs each chart caption as it is added to the selector.
     */
    private static Log logger = LogFactory.getLog(InsQuaRptCommonPlugin.class);
    /**
     * Ten analysis-index column keys, in target/actual pairs; analyindexCheck picks pairs by
     * position, so reordering this array changes which columns each index code shows.
     */
    private static final String[] INDEX_FIELDS = {"batquaratetag", "batquarate", "batunquaratetag", "batunquarate", "proquaratetag", "proquarate", "prounquaratetag", "prounquarate", "ppmtag", "ppmreal"};

    /**
     * Keeps dependent filter fields consistent: a new material group standard clears the material
     * group, a new material group clears the material search, and a new quality org clears both. A
     * new chart choice redraws the chart.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (int i = 0; i < changeSet.length; ++i) {
            ChangeData changeData = changeSet[i];
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            // The loop stops at the first change row for which ChartUtil.valueCheck returns false,
            // so any later rows in the same change set are not handled.
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }
            // fieldName comes from the event, not the row, so every row in the change set takes
            // the same branch.
            switch (fieldName) {
                case "matgrpsta":
                    model.setValue("matgrp", null);
                    break;
                case "matgrp":
                    model.setValue("matsearch", null);
                    break;
                case "chartselect":
                    // "-1" is written when no chart is available, and draws nothing.
                    if (null != newValue && !"-1".equals(newValue.toString())) {
                        this.drawChart(Integer.parseInt(newValue.toString()));
                    }
                    break;
                case "org":
                    model.setValue("matgrp", null);
                    model.setValue("matsearch", null);
            }
        }
    }

    /**
     * Turns on both sorting and filtering for every column passed in, after the base class has set
     * its defaults.
     */
    public void setSortAndFilter(List<SortAndFilterEvent> list) {
        super.setSortAndFilter(list);
        for (SortAndFilterEvent event : list) {
            event.setSort(true);
            event.setFilter(true);
        }

    }

    /**
     * The report runs only if every panel check passes and the subclass query returns true.
     */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return this.buildFilters(queryParam);
    }

    /**
     * Runs the checks in this order: quality org, both date-range ends, business type, dimension
     * (mulcounttype), analysis index. The first failing check shows a tip and returns false. It is
     * also called by drawChart and showDetailList, so each of those calls rebuilds the filters and
     * runs queryData again.
     */
    private boolean buildFilters(ReportQueryParam queryParam) {
        IDataModel model = this.getModel();
        DynamicObjectCollection orgs = (DynamicObjectCollection) model.getValue("org");
        if (CollectionUtils.isEmpty(orgs)) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写质检组织。", "InsQuaRptCommonPlugin_0", "qmc-qcqs-business", new Object[0]));
            return false;
        } else {
            Object startDate = model.getValue("daterange_startdate");
            Object endDate = model.getValue("daterange_enddate");
            if (null != startDate && null != endDate) {
                DynamicObjectCollection biztypes = (DynamicObjectCollection) model.getValue("biztype");
                if (CollectionUtils.isEmpty(biztypes)) {
                    this.getView().showTipNotification(ResManager.loadKDString("业务类型不能为空。", "InsQuaRptCommonPlugin_2", "qmc-qcqs-business", new Object[0]));
                    return false;
                } else {
                    Object mulcounttype = this.getModel().getValue("mulcounttype");
                    if (mulcounttype != null && !StringUtils.isEmpty(mulcounttype.toString())) {
                        Object analyindex = this.getModel().getValue("analyindex");
                        if (analyindex != null && !StringUtils.isEmpty(analyindex.toString())) {
                            List<Long> org = null;
                            List<Long> supplyorg = null;
                            List<Long> biztype = null;
                            List<Long> matgrp = null;
                            List<Long> matsearch = null;
                            List<QFilter> filter = queryParam.getFilter().getQFilters();
                            // The filter list belongs to the query param and is filled in place,
                            // so it is emptied first; without this, each later call would pile up
                            // duplicate filters.
                            filter.clear();
                            filter.add(new QFilter("billstatus", "=", "C"));
                            Object value = model.getValue("org");
                            if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
                                org = new ArrayList<>();
                                for (DynamicObject d : (DynamicObjectCollection) value) {
                                    // Each selected entry of a multi-select base-data field gives
                                    // its id through fbasedataid_id; the same pattern is used for
                                    // every multi-select field below.
                                    org.add(d.getLong("fbasedataid_id"));
                                }

                                filter.add(new QFilter("org", "in", org));
                            }

                            value = model.getValue("supplyorg");
                            if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
                                supplyorg = new ArrayList<>();
                                for (DynamicObject d : (DynamicObjectCollection) value) {
                                    supplyorg.add(d.getLong("fbasedataid_id"));
                                }

                                filter.add(new QFilter("matintoentity.supplyorg", "in", supplyorg));
                            }

                            filter.add(new QFilter("inspeenddate", ">=", startDate));
                            // The upper bound is the end date plus one day minus one millisecond.
                            // An end date picked as a day at 00:00 therefore becomes the last
                            // millisecond of that same day, so bills finished at any time on the
                            // end date are included.
                            filter.add(new QFilter("inspeenddate", "<=", new Date(KDDateUtils.addDays((Date) endDate, 1).getTime() - 1L)));
                            value = model.getValue("biztype");
                            // Only null is tested here; an empty business type selection was
                            // already rejected above.
                            if (value != null) {
                                biztype = new ArrayList<>();
                                for (DynamicObject d : (DynamicObjectCollection) value) {
                                    biztype.add(d.getLong("fbasedataid_id"));
                                }

                                filter.add(new QFilter("biztype", "in", biztype));
                            }

                            // The subclass appends its own filters to the same list; its return
                            // value is not used.
                            this.addFilters(filter);
                            value = model.getValue("matgrp");
                            if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
                                matgrp = new ArrayList<>();
                                for (DynamicObject d : (DynamicObjectCollection) value) {
                                    matgrp.add(d.getLong("fbasedataid_id"));
                                }

                                // A chosen material group is turned into material ids through
                                // bd_materialgroupdetail, and those ids, not the group ids, go
                                // into the filter.
                                QFilter f = new QFilter("group.id", "in", matgrp);
                                DynamicObjectCollection materialgroupdetailIds = QueryServiceHelper.query("bd_materialgroupdetail", "bd_materialgroupdetail", "material.id", f.toArray(), null);
                                List<Long> materialIds = new ArrayList<>();
                                if (materialgroupdetailIds != null && !materialgroupdetailIds.isEmpty()) {
                                    for (DynamicObject d : materialgroupdetailIds) {
                                        materialIds.add(d.getLong("material.id"));
                                    }
                                }

                                filter.add(new QFilter("matintoentity.materialid.id", "in", materialIds));
                            }

                            value = model.getValue("matsearch");
                            if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
                                matsearch = new ArrayList<>();
                                for (DynamicObject d : (DynamicObjectCollection) value) {
                                    matsearch.add(d.getLong("fbasedataid_id"));
                                }

                                filter.add(new QFilter("matintoentity.materialid", "in", matsearch));
                            }

                            // org is non-null here because an empty org selection returned false
                            // at the start.
                            filter.add(new QFilter("orgids", "in", org));
                            // The raw dimension selection is put into the filter list alongside
                            // the real field filters.
                            filter.add(new QFilter("mulcounttype", "=", this.getModel().getValue("mulcounttype")));
                            return this.queryData(filter, queryParam);
                        } else {
                            this.getView().showTipNotification(ResManager.loadKDString("分析指标不能为空。", "InsQuaRptCommonPlugin_4", "qmc-qcqs-business", new Object[0]));
                            return false;
                        }
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("分析维度不能为空。", "InsQuaRptCommonPlugin_3", "qmc-qcqs-business", new Object[0]));
                        return false;
                    }
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("日期范围不能为空。", "InsQuaRptCommonPlugin_1", "qmc-qcqs-business", new Object[0]));
                return false;
            }
        }
    }

    /**
     * Listens to tab clicks, the pre and next buttons, and F7 lookups. Each lookup field is
     * registered only when the form has that control, so forms without some of these fields still
     * load.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl("tabap");
        tab.addItemClickListener(this);
        this.addClickListeners("pre", "next");
        //物料分组
        BasedataEdit matgrp = this.getView().getControl("matgrp");
        if (matgrp != null) {
            matgrp.addBeforeF7SelectListener(this);
        }
        //物料
        BasedataEdit matsearch = this.getView().getControl("matsearch");
        if (matsearch != null) {
            matsearch.addBeforeF7SelectListener(this);
        }
        //质检组织
        BasedataEdit org = this.getView().getControl("org");
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        //业务类型
        BasedataEdit biztype = this.getView().getControl("biztype");
        if (biztype != null) {
            biztype.addBeforeF7SelectListener(this);
        }
        //工序基础资料
        BasedataEdit oproperationsearch = this.getView().getControl("oproperationsearch");
        if (oproperationsearch != null) {
            oproperationsearch.addBeforeF7SelectListener(this);
        }
        BasedataEdit centersearch = this.getView().getControl("centersearch");
        if (centersearch != null) {
            centersearch.addBeforeF7SelectListener(this);
        }
        BasedataEdit productionsearch = this.getView().getControl("productionsearch");
        if (productionsearch != null) {
            productionsearch.addBeforeF7SelectListener(this);
        }
        BasedataEdit oprworkshopsearch = this.getView().getControl("oprworkshopsearch");
        if (oprworkshopsearch != null) {
            oprworkshopsearch.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Only the config item acts; it opens the chart settings through ChartTool. closedCallBack
     * rebuilds the chart list when a dialog with action id qcqs_chartsetting closes.
     */
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("config".equals(evt.getOperationKey())) {
            ChartTool chartTool = new ChartTool(this.getView(), this.getView().getEntityId());
            chartTool.showSetting(this, this.getView());
        }

    }

    /**
     * Maps each dimension code to positions in getHideFields; afterCreateColumn needs an entry for
     * every code that can appear in mulcounttype.
     */
    public abstract Map<Integer, Integer[]> getHideMap();

    /**
     * Keys of the dimension columns; all of them are hidden before the chosen ones are shown
     * again.
     */
    public abstract String[] getHideFields();

    /**
     * Field names used to build chart x-axis labels, indexed by the positions in the x-axis map.
     */
    public abstract String[] getXname();

    /**
     * Replaces the built-in x-axis map in getChartFastData, but only for the qcqs_manuinsquarpt
     * report.
     */
    public abstract Map<Integer, Integer[]> getXim();

    public abstract String getBillForm();

    public abstract String getListForm();

    /**
     * Called from buildFilters after the common filters; implementations add to the list passed
     * in.
     */
    public abstract List<QFilter> addFilters(List<QFilter> filters);

    /**
     * Runs the report query with the finished filter list. A false result stops verifyQuery,
     * drawChart and showDetailList. drawChart expects the result under "queryDataSet" in the
     * query's custom params.
     */
    public abstract boolean queryData(List<QFilter> filters, ReportQueryParam queryParam);

    /**
     * First applies the analysis-index columns. It then hides every dimension column and shows
     * again those mapped from each code in mulcounttype. For ",1,3," the split gives "", "1" and
     * "3"; the empty part is skipped.
     */
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        this.analyindexCheck(event);
        Map<Integer, Integer[]> im = this.getHideMap();
        String[] split = this.getModel().getValue("mulcounttype").toString().split(",");
        List<AbstractReportColumn> columns = event.getColumns();
        for (String field : this.getHideFields()) {
            for (AbstractReportColumn column : columns) {
                ReportColumn rptColumn = (ReportColumn) column;
                if (field.equals(rptColumn.getFieldKey())) {
                    rptColumn.setHide(true);
                }
            }
        }

        // Set once code 3 has hidden rptyear and rptmonth. Codes 1 or 2 handled after that hide
        // them again, even when their own mapping has just unhidden those columns for the same
        // column pass.
        boolean df = false;
        for (String s : split) {
            if (!"".equals(s)) {
                int c = Integer.parseInt(s);
                // Each code in the selection must have an entry in getHideMap, or this lookup
                // gives null and the loop below fails.
                Integer[] integers = im.get(c);
                for (Integer integer : integers) {
                    for (AbstractReportColumn column : columns) {
                        ReportColumn rptColumn = (ReportColumn) column;
                        if (this.getHideFields()[integer].equals(rptColumn.getFieldKey())) {
                            rptColumn.setHide(false);
                        }

                        if (("1".equals(s) || "2".equals(s)) && df && ("rptyear".equals(rptColumn.getFieldKey()) || "rptmonth".equals(rptColumn.getFieldKey()))) {
                            rptColumn.setHide(true);
                        }

                        if ("3".equals(s) && ("rptyear".equals(rptColumn.getFieldKey()) || "rptmonth".equals(rptColumn.getFieldKey()))) {
                            rptColumn.setHide(true);
                            df = true;
                        }
                    }
                }
            }
        }

        // The result panel hidden in afterCreateNewData is shown only after the chart selector and
        // detail list are set up.
        this.chartSelectInit();
        this.showDetailList();
        this.getView().setVisible(Boolean.TRUE, "flexpanelap1");
    }

    /**
     * Only the chart settings dialog is handled; a null event or empty action id is ignored.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if (closedCallBackEvent != null) {
            String actionId = closedCallBackEvent.getActionId();
            if (!StringUtils.isEmpty(actionId)) {
                if ("qcqs_chartsetting".equals(actionId)) {
                    this.chartSelectInit();
                }

            }
        }
    }

    /**
     * Sets panel defaults. The quality org defaults to the login org, but only if that org is
     * marked fisqc and the user has permission on it or is an admin or super user. The dates
     * default to the start of this month through today.
     */
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        Long currOrg = RequestContext.get().getOrgId();
        // loadSingle may find no org for the current id, hence the null check before fisqc is
        // read.
        DynamicObject org = BusinessDataServiceHelper.loadSingle(currOrg, "bos_org");
        long userId = UserServiceHelper.getCurrentUserId();
        String entityName = this.getView().getEntityId();
        String entityTypeId = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
        String appId = this.getView().getFormShowParameter().getAppId();
        // Uses the same permission item as the org lookup in beforeF7Select, so the default org is
        // one the user could also pick.
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityTypeId, "47150e89000000ac");
        List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
        if (org != null && org.getBoolean("fisqc") && (hasPermOrgs.contains(currOrg) || PermissionServiceHelper.isAdminUser(userId) || PermissionServiceHelper.isSuperUser(userId))) {
            model.setValue("org", new Object[]{currOrg});
        }

        model.setValue("daterange_startdate", KDDateUtils.getTheMonthStart(0));
        model.setValue("daterange_enddate", KDDateUtils.today());
        // Marks the defaults as unchanged so they don't count as user edits.
        model.setDataChanged(false);
        // Stays hidden until a query has built the columns in afterCreateColumn.
        this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
    }

    /**
     * Fills the chart combo from the configured chart names, leaving out the positions in
     * checkIndex. Combo values are the 0-based positions in the list that remains. It selects and
     * draws the saved chart; if no chart remains, it hides the selector and panel and writes "-1".
     */
    private void chartSelectInit() {
        ChartTool chartTool = new ChartTool(this.getView(), this.getView().getEntityId());
        ComboEdit comboEdit = (ComboEdit) this.getControl("chartselect");
        ChartSelect chartSelect = chartTool.getChartSelect();
        List<ComboItem> it = new ArrayList<>();
        if (chartSelect != null && chartSelect.getChartSelectList() != null && !chartSelect.getChartSelectList().isEmpty() && chartSelect.getSelectedIndex() >= 0) {
            Integer si = chartSelect.getSelectedIndex();
            List<Integer> checkIndex = chartSelect.getCheckIndex();
            List<String> chartSelectList = chartSelect.getChartSelectList();
            // Removal runs from the highest index down so earlier removals don't shift later ones.
            // With [A,B,C,D] and checkIndex [1,3], removing 3 then 1 leaves [A,C]; removing 1
            // first would leave [A,C,D] and then fail on index 3.
            Collections.sort(checkIndex, Collections.reverseOrder());
            for (Integer index : checkIndex) {
                // intValue() makes this call List.remove(int), by position; passing the Integer
                // would call remove(Object) and remove by value.
                chartSelectList.remove(index.intValue());
            }

            if (!chartSelectList.isEmpty()) {
                this.getView().setVisible(Boolean.TRUE, "chartselect", "chartpanel");
                int i = 0;
                for (String s : chartSelectList) {
                    LocaleString localeString = new LocaleString(s);
                    logger.info("kd.qmc.qcqs.business.rpt.InsQuaRptCommonPlugin.chartSelectInit s:" + localeString);
                    it.add(new ComboItem(localeString, String.valueOf(i)));
                    ++i;
                }

                comboEdit.setComboItems(it);
                // A saved position past the end of the shortened list falls back to the first
                // chart; for example, index 4 with 2 charts left becomes 0.
                if (si > chartSelectList.size() - 1) {
                    si = 0;
                }

                this.getModel().setValue("chartselect", si);
                this.drawChart(si);
            } else {
                this.getView().setVisible(Boolean.FALSE, "chartselect", "chartpanel");
                this.getModel().setValue("chartselect", "-1");
            }

        } else {
            this.getView().setVisible(Boolean.FALSE, "chartselect", "chartpanel");
            this.getModel().setValue("chartselect", "-1");
        }
    }

    /**
     * Reads the x-axis dimension codes from the chart option "mulxaxisselect" and rebuilds the
     * filters, which reruns queryData. It then takes the query result from the custom params,
     * reduces it through dealResult together with the chosen org ids, and draws the result into
     * chartpanel.
     */
    private void drawChart(Integer chartIndex) {
        IDataModel model = this.getModel();
        ChartTool chartTool = new ChartTool(this.getView(), this.getView().getEntityId());
        Map<String, Object> option = chartTool.getOption(chartIndex);
        String mulcounttype = String.valueOf(option.get("mulxaxisselect"));
        if (this.buildFilters(this.getQueryParam())) {
            DynamicObjectCollection query = (DynamicObjectCollection) this.getQueryParam().getCustomParam().get("queryDataSet");
            List<Long> org = null;
            Object value = model.getValue("org");
            if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
                org = new ArrayList<>();
                for (DynamicObject d : (DynamicObjectCollection) value) {
                    org.add(d.getLong("fbasedataid_id"));
                }
            }

            // dealResult is called even when no org is chosen; org is then null.
            DataSet dealResult = this.dealResult(mulcounttype, query, org);
            ChartFastData chartFastData = this.getChartFastData(dealResult, mulcounttype);
            chartFastData.setChartIndex(chartIndex);
            chartTool.drawChartByFlex(this.getView(), "chartpanel", chartFastData);
        }

    }

    /**
     * Turns the result rows into one x-axis label and sixteen series values per row. Series are
     * keyed by their localized captions, so each value is stored by looking up the same caption
     * again. A null result gives an empty ChartFastData.
     */
    private ChartFastData getChartFastData(DataSet result, String mulcounttype) {
        ChartFastData cfd = new ChartFastData();
        if (result != null) {
            // Rows are counted on a copy so the original set can still be iterated below; the
            // count sizes the label array and every series array.
            int count = result.copy().count("matgrono", false);
            String[] xaxisData = new String[count];
            Map<String, Number[]> series = new HashMap<>();
            series.put(ResManager.loadKDString("检验批次", "InsQuaRptCommonPlugin_5", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("合格批次", "InsQuaRptCommonPlugin_6", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("不良批次", "InsQuaRptCommonPlugin_7", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("批合格率目标值", "InsQuaRptCommonPlugin_8", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("批合格率", "InsQuaRptCommonPlugin_9", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("批不良率目标值", "InsQuaRptCommonPlugin_10", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("批不良率", "InsQuaRptCommonPlugin_11", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("检验数量", "InsQuaRptCommonPlugin_12", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("合格数量", "InsQuaRptCommonPlugin_13", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("不良数量", "InsQuaRptCommonPlugin_14", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("产品合格率目标值", "InsQuaRptCommonPlugin_15", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("产品合格率", "InsQuaRptCommonPlugin_16", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("产品不良率目标值", "InsQuaRptCommonPlugin_17", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("产品不良率", "InsQuaRptCommonPlugin_18", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("PPM目标值", "InsQuaRptCommonPlugin_19", "qmc-qcqs-business", new Object[0]), new Number[count]);
            series.put(ResManager.loadKDString("PPM实际值", "InsQuaRptCommonPlugin_20", "qmc-qcqs-business", new Object[0]), new Number[count]);
            String rptName = this.getView().getEntityId();
            int i = 0;
            for (Row row : result) {
                int r = 1;
                // Default map from dimension code to positions in getXname. It is rebuilt for each
                // row with the same content, and qcqs_manuinsquarpt swaps in the subclass map.
                Map<Integer, Integer[]> im = new HashMap<>(9);
                im.put(r, new Integer[]{0});
                ++r;
                im.put(r, new Integer[]{0, 1});
                ++r;
                im.put(r, new Integer[]{2});
                ++r;
                im.put(r, new Integer[]{15, 4});
                ++r;
                im.put(r, new Integer[]{16, 6});
                ++r;
                im.put(r, new Integer[]{18, 10});
                ++r;
                im.put(r, new Integer[]{19, 12});
                ++r;
                im.put(r, new Integer[]{17, 8});
                ++r;
                im.put(r, new Integer[]{20, 14});
                if ("qcqs_manuinsquarpt".equals(rptName)) {
                    im = this.getXim();
                }

                // Collects label fields in first-seen order with no duplicates. With codes "2,3",
                // positions 0, 1 and 2 are collected; code 3 then removes the names at positions 0
                // and 1, leaving only position 2.
                String[] split = mulcounttype.split(",");
                Set<String> ss = new LinkedHashSet<>(20);
                for (String s : split) {
                    if (!"".equals(s)) {
                        Integer[] integers = im.get(Integer.parseInt(s));
                        for (Integer integer : integers) {
                            ss.add(this.getXname()[integer]);
                        }
                    }
                }

                for (String s : split) {
                    if (!"".equals(s) && "3".equals(s)) {
                        ss.remove(this.getXname()[0]);
                        ss.remove(this.getXname()[1]);
                    }
                }

                // rptyear is written as it is, and rptmonth is prefixed with "-", so year Y and
                // month M give "Y-M". Every other field passes through
                // InsRptCommonQueryUtil.stringCheck and is followed by a space.
                StringBuilder sb = new StringBuilder();
                for (String string : ss) {
                    if ("rptyear".equals(string)) {
                        sb.append(row.getString(string));
                    } else if ("rptmonth".equals(string)) {
                        sb.append("-");
                        sb.append(row.getString(string));
                    } else {
                        sb.append(InsRptCommonQueryUtil.stringCheck(row.getString(string)));
                        sb.append(' ');
                    }
                }

                // Row i fills label i and slot i of every series, so the arrays stay aligned with
                // the labels.
                xaxisData[i] = sb.toString();
                series.get(ResManager.loadKDString("检验批次", "InsQuaRptCommonPlugin_5", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("batchtotal");
                series.get(ResManager.loadKDString("合格批次", "InsQuaRptCommonPlugin_6", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("quabatch");
                series.get(ResManager.loadKDString("不良批次", "InsQuaRptCommonPlugin_7", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("unqualifybatch");
                series.get(ResManager.loadKDString("批合格率目标值", "InsQuaRptCommonPlugin_8", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("batquaratetag");
                series.get(ResManager.loadKDString("批合格率", "InsQuaRptCommonPlugin_9", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("batquarate");
                series.get(ResManager.loadKDString("批不良率目标值", "InsQuaRptCommonPlugin_10", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("batunquaratetag");
                series.get(ResManager.loadKDString("批不良率", "InsQuaRptCommonPlugin_11", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("batunquarate");
                series.get(ResManager.loadKDString("检验数量", "InsQuaRptCommonPlugin_12", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("insqty");
                series.get(ResManager.loadKDString("合格数量", "InsQuaRptCommonPlugin_13", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("quaqty");
                series.get(ResManager.loadKDString("不良数量", "InsQuaRptCommonPlugin_14", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("unquaqty");
                series.get(ResManager.loadKDString("产品合格率目标值", "InsQuaRptCommonPlugin_15", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("proquaratetag");
                series.get(ResManager.loadKDString("产品合格率", "InsQuaRptCommonPlugin_16", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("proquarate");
                series.get(ResManager.loadKDString("产品不良率目标值", "InsQuaRptCommonPlugin_17", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("prounquaratetag");
                series.get(ResManager.loadKDString("产品不良率", "InsQuaRptCommonPlugin_18", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("prounquarate");
                series.get(ResManager.loadKDString("PPM目标值", "InsQuaRptCommonPlugin_19", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("ppmtag");
                series.get(ResManager.loadKDString("PPM实际值", "InsQuaRptCommonPlugin_20", "qmc-qcqs-business", new Object[0]))[i] = row.getBigDecimal("ppmreal");
                ++i;
            }

            cfd.setXaxisData(xaxisData);
            cfd.setSeries(series);
        }

        return cfd;
    }

    /**
     * Narrows or blocks each lookup list by the panel's current selections, and never changes the
     * field value itself.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        // matgrp, matsearch, supsearch, warehousearch and custsearch are limited by the chosen
        // quality organizations; org is limited by permission; the workshop, operation, center and
        // production lists require an org to be chosen, and the workshop and production lists are
        // limited by ProductInspectHelper; all other fields are left as they are.
        if (!"matgrp".equals(key) && !"matsearch".equals(key) && !"supsearch".equals(key) && !"warehousearch".equals(key) && !"custsearch".equals(key)) {
            if ("org".equals(key)) {
                long userId = UserServiceHelper.getCurrentUserId();
                // Admin and super users see every org; other users see only the orgs returned for
                // the permission item.
                if (!PermissionServiceHelper.isAdminUser(userId) && !PermissionServiceHelper.isSuperUser(userId)) {
                    String entityName = this.getView().getEntityId();
                    String entityTypeId = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
                    String appId = this.getView().getFormShowParameter().getAppId();
                    HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityTypeId, "47150e89000000ac");
                    QFilter qFilter = new QFilter("id", "in", allPermOrgs.getHasPermOrgs());
                    showParameter.getListFilterParameter().setFilter(qFilter);
                }
            } else if (!"oprworkshopsearch".equals(key) && !"oproperationsearch".equals(key) && !"centersearch".equals(key) && !"productionsearch".equals(key)) {
                // Fields not named in any branch open their lookup unchanged.
                return;
            }else{
                //这些字段需先填写质检组织
                DynamicObjectCollection qorg = (DynamicObjectCollection) model.getValue("org");
                // An empty org selection cancels the lookup, so these lists never open without a
                // quality org.
                if (qorg.size() == 0){
                    this.getView().showTipNotification(ResManager.loadKDString("请填写质检组织。", "InsQuaRptCommonPlugin_0", "qmc-qcqs-business", new Object[0]), 2500);
                    e.setCancel(true);
                } else if ("oprworkshopsearch".equals(key) || "productionsearch".equals(key)) {
                    //车间按质检组织对应的车间组织过滤，无过滤时不限制
                    QFilter depFilter = ProductInspectHelper.getFilterProductDep(qorg);
                    // A null filter from ProductInspectHelper leaves the list unfiltered.
                    if (depFilter != null) {
                        showParameter.getListFilterParameter().setFilter(depFilter);
                    }
                }
            }
        } else {
            Object v = model.getValue("org");
            List<Long> orgIds = new ArrayList<>();
            // The chosen quality org ids are passed to the lookup as the custom param "useOrgs".
            // With none chosen, a tip is shown and the lookup is cancelled, though the filters
            // below are still set.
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
                this.getView().showTipNotification(ResManager.loadKDString("请填写质检组织。", "InsQuaRptCommonPlugin_0", "qmc-qcqs-business", new Object[0]), 2500);
                e.setCancel(true);
            }

            // Material lookup is further limited to the materials in the chosen material groups,
            // found through the same group-detail query as buildFilters.
            if ("matsearch".equals(key)) {
                Object value = model.getValue("matgrp");
                if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
                    List<Long> matgrp = new ArrayList<>();
                    for (DynamicObject d : (DynamicObjectCollection) value) {
                        matgrp.add(d.getLong("fbasedataid_id"));
                    }

                    QFilter f = new QFilter("group.id", "in", matgrp);
                    DynamicObjectCollection materialgroupdetailIds = QueryServiceHelper.query("bd_materialgroupdetail", "bd_materialgroupdetail", "material.id", f.toArray(), null);
                    List<Long> materialIds = new ArrayList<>();
                    if (materialgroupdetailIds != null && !materialgroupdetailIds.isEmpty()) {
                        for (DynamicObject d : materialgroupdetailIds) {
                            materialIds.add(d.getLong("material.id"));
                        }
                    }

                    showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", materialIds));
                }
            } else if (!"warehousearch".equals(key) && !"custsearch".equals(key)) {
                // Material groups are limited to those created by the chosen orgs; supsearch gets
                // only the useOrgs parameter.
                if ("matgrp".equals(key)) {
                    QFilter qFilter = new QFilter("createorg", "in", orgIds);
                    showParameter.getListFilterParameter().setFilter(qFilter);
                }
            } else {
                // Warehouses and customers are shown if created by a chosen org or if their
                // ctrlstrategy equals '5'.
                QFilter qFilter = new QFilter("createorg", "in", orgIds);
                qFilter.or("ctrlstrategy", "=", '5');
                showParameter.getListFilterParameter().setFilter(qFilter);
            }

        }
    }

    /**
     * Rebuilds the filters, which reruns queryData, and only on success opens getListForm inside
     * flexpanelap2. The current filter list goes to it as the custom param "filters", so the list
     * shows the same bills as the report.
     */
    private void showDetailList() {
        FormShowParameter showParameter = new FormShowParameter();
        if (this.buildFilters(this.getQueryParam())) {
            List<QFilter> filters = this.getQueryParam().getFilter().getQFilters();
            showParameter.setFormId(this.getListForm());
            Map<String, Object> params = new HashMap<>();
            params.put("filters", filters);
            showParameter.setCustomParams(params);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("flexpanelap2");
            this.getView().showForm(showParameter);
        }

    }

    /**
     * Shows only the result columns for the chosen analysis indexes: each code from 1 to 5 maps to
     * two entries of INDEX_FIELDS, for example 2 maps to positions 4 and 5, giving proquaratetag and
     * proquarate.
     */
    private void analyindexCheck(CreateColumnEvent event) {
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1, new Integer[]{0, 1});
        im.put(2, new Integer[]{4, 5});
        im.put(3, new Integer[]{2, 3});
        im.put(4, new Integer[]{6, 7});
        im.put(5, new Integer[]{8, 9});
        List<AbstractReportColumn> columns = event.getColumns();
        // Every index column is hidden first so indexes from an earlier query don't stay visible.
        for (String s : INDEX_FIELDS) {
            for (AbstractReportColumn column : columns) {
                ReportColumn rptColumn = (ReportColumn) column;
                if (s.equals(rptColumn.getFieldKey())) {
                    rptColumn.setHide(true);
                }
            }
        }

        // For ",1,5" the codes are 1 and 5, giving positions 0, 1, 8 and 9: batquaratetag,
        // batquarate, ppmtag and ppmreal. Only codes 1 to 5 have entries in the map.
        String[] split = this.getModel().getValue("analyindex").toString().split(",");
        List<String> al = new ArrayList<>(split.length);
        for (String s : split) {
            if (!"".equals(s)) {
                Integer[] integers = im.get(Integer.parseInt(s));
                for (Integer integer : integers) {
                    al.add(INDEX_FIELDS[integer]);
                }
            }
        }

        for (String s : al) {
            for (AbstractReportColumn column : columns) {
                ReportColumn rptColumn = (ReportColumn) column;
                if (s.equals(rptColumn.getFieldKey())) {
                    rptColumn.setHide(false);
                }
            }
        }

    }
}
