/*
 * Tests the purchase report form against the rules the quality reports share. These cover the
 * login org preset, a tip and no query for each empty required field, columns chosen by dimensions
 * and indexes, and bill filtering by supply org, material and group. They also cover clearing
 * groups and materials on org changes, F7 list filters, and chart settings reloading when their
 * form closes. Each test starts from a freshly filled store, and most open the form through
 * ready().
 */
package kd.qmc.qcqs.business.rpt;

import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.assertChart;
import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.chart;
import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.ids;
import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.listed;
import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.open;
import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.ready;
import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.report.ReportRunner;

/** The rules shared by the quality reports, played on the purchase report. */
class InsQuaRptRulesTest {
    static final String FORM = "qcqs_insquarpt";

    /**
     * The refill before every test undoes changes such as the chart settings rewritten in the
     * chart test. Supplier takes partner ids 501 and 502, supply org 511 and 512.
     */
    @BeforeEach
    void store() {
        InsQuaRptFixture.store(FORM, "qcqs_incominspect", "matintoentity.supplier", "matintoentity.supplyorg");
    }

    static String f7Filter(FormView view, String field) {
        BeforeF7SelectEvent e = ReportRunner.f7(view, field);
        // String.valueOf turns a missing filter into "null", which the last check of the F7 test
        // expects.
        return String.valueOf(((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getFilter());
    }

    @Test
    void loginOrgIsPresetOnlyWhenAQualityOrgTheUserMayUse() {
        // Org 300 is not a quality org, so nothing is preset even for an admin super user.
        assertEquals(List.of(), ids(open(FORM, 300L, true, true, 300L), "org"));
        // Org 100 is a quality org, but this user holds no permission on it and is neither admin
        // nor super user.
        assertEquals(List.of(), ids(open(FORM, 100L, false, false, 200L), "org"));
        // Being an admin or a super user is enough to get the preset without permission on the
        // login org.
        assertEquals(List.of(100L), ids(open(FORM, 100L, true, false, 200L), "org"));
        assertEquals(List.of(100L), ids(open(FORM, 100L, false, true), "org"));
    }

    @Test
    void eachEmptyRequiredFieldGivesItsTipAndNoQuery() {
        String[][] cases = {{"org", "请填写质检组织。"}, {"daterange_startdate", "日期范围不能为空。"}, {"daterange_enddate", "日期范围不能为空。"},
            {"biztype", "业务类型不能为空。"}, {"mulcounttype", "分析维度不能为空。"}, {"analyindex", "分析指标不能为空。"}};
        for (String[] c : cases) {
            // A fresh view per case, so exactly one required field is empty. The two date fields
            // share one tip.
            FormView view = ready(FORM, "8", "1");
            view.getModel().setValue(c[0], null);
            assertFalse(ReportRunner.query(view), c[0]);
            assertEquals(List.of(c[1]), view.getTips());
            // A refused query leaves no data, no results panel and no detail list form.
            assertNull(view.getReportData());
            assertFalse(view.isVisible("flexpanelap1"));
            assertTrue(view.getShownForms().isEmpty());
        }
        // An empty dimension string counts as empty, just like null.
        FormView view = ready(FORM, "", "1");
        assertFalse(ReportRunner.query(view));
        assertEquals(List.of("分析维度不能为空。"), view.getTips());
    }

    @Test
    void dimensionsAndIndexesChooseTheColumns() {
        // the date hides year and month; the material brings its model and unit
        FormView view = ready(FORM, "2,3,7", "3,5");
        assertTrue(ReportRunner.query(view));
        // In both queries the batch count and quantity columns appear between the dimension
        // columns and the index columns.
        assertEquals(List.of("rptdate", "materialnov", "materialname", "modelnum", "baseunitv", "batchtotal", "quabatch", "unqualifybatch",
                "batunquaratetag", "batunquarate", "insqtystr", "quaqtystr", "unquaqtystr", "ppmtag", "ppmreal"), shown(view));
        view = ready(FORM, "4,5,6,9", "4");
        assertTrue(ReportRunner.query(view));
        assertEquals(List.of("orgnov", "orgname", "supplyorgnov", "supplyorgname", "matgronov", "matgroname", "subinspectornov", "subinspectorname",
                "batchtotal", "quabatch", "unqualifybatch", "insqtystr", "quaqtystr", "unquaqtystr", "prounquaratetag", "prounquarate"), shown(view));
    }

    @Test
    void supplyOrgMaterialAndGroupFilterTheBills() {
        FormView view = ready(FORM, "8", "1");
        // 512 is the supply org (second partner property) of material 2, which only B2 carries.
        view.getModel().setValue("supplyorg", new Object[]{512L});
        ReportRunner.query(view);
        assertEquals(List.of("B2"), listed(view));
        view.getModel().setValue("supplyorg", null);
        // 801 is material 1, so B1 is listed. X3 to X6 also use material 1 but fail the other
        // filters.
        view.getModel().setValue("matsearch", new Object[]{801L});
        ReportRunner.query(view);
        assertEquals(List.of("B1"), listed(view));
        // a group stands for its member materials and replaces the chosen materials
        view.getModel().setValue("matgrp", new Object[]{72L});
        assertEquals(List.of(), ids(view, "matsearch"));
        ReportRunner.query(view);
        assertEquals(List.of("B2"), listed(view));
    }

    @Test
    void orgOrGroupStandardChangeClearsGroupsAndMaterials() {
        FormView view = ready(FORM, "8", "1");
        view.getModel().setValue("matsearch", new Object[]{802L});
        // Changing the org clears materials even when no group was chosen.
        view.getModel().setValue("org", new Object[]{200L});
        assertEquals(List.of(), ids(view, "matsearch"));
        for (String field : new String[]{"org", "matgrpsta"}) {
            view.getModel().setValue("matgrp", new Object[]{72L});
            view.getModel().setValue("matsearch", new Object[]{802L});
            // Both the org and the group standard, set to any new value, clear the group and
            // material selections.
            view.getModel().setValue(field, new Object[]{100L});
            assertEquals(List.of(), ids(view, "matgrp"), field);
            assertEquals(List.of(), ids(view, "matsearch"), field);
        }
    }

    @Test
    void f7ListsFollowPermissionOrgsAndGroups() {
        FormView view = ready(FORM, "8", "1");
        // The org F7 is limited to the permitted orgs from ready().
        assertEquals("id in [100, 200]", f7Filter(view, "org"));
        assertEquals("createorg in [100]", f7Filter(view, "matgrp"));
        view.getModel().setValue("matgrp", new Object[]{72L});
        BeforeF7SelectEvent e = ReportRunner.f7(view, "matsearch");
        assertEquals(Map.of("useOrgs", List.of(100L)), e.getFormShowParameter().getCustomParams());
        // Once a group is chosen, the material F7 lists only that group's members.
        assertEquals("id in [802]", f7Filter(view, "matsearch"));
        view.getModel().setValue("org", null);
        // Without an org, each of these F7s is cancelled and tips that the org must be filled.
        // Tips are cleared per field so each check sees one tip.
        for (String field : new String[]{"matgrp", "matsearch", "supsearch"}) {
            assertTrue(ReportRunner.f7(view, field).isCancel(), field);
            assertEquals(List.of("请填写质检组织。"), view.getTips());
            view.getTips().clear();
        }
        // An admin user gets no org filter at all.
        assertEquals("null", f7Filter(open(FORM, 100L, true, false), "org"));
    }

    @Test
    void chartsFollowTheSettingsAndRedrawWhenTheyClose() {
        FormView view = ready(FORM, "8", "1");
        ReportRunner.query(view);
        view.getModel().setValue("chartselect", "1");
        // One x value, because B1 and B2 both fall in March 2024.
        assertChart(view, "按月", "2024-3");
        ReportRunner.click(view, "config");
        FormShowParameter setting = view.getShownForms().keySet().stream().filter(p -> "qcqs_chartsetting".equals(p.getFormId())).findFirst().get();
        assertEquals(FORM, setting.getCustomParam("rptform"));
        // The new settings disable the partner chart and select a third, material chart.
        DataStore.put("qcqs_chartsetting", List.of(chart(FORM, "按伙伴", "8", true, false), chart(FORM, "按月", "2", false, false),
                chart(FORM, "按物料", "7", false, true)));
        ReportRunner.close(view, "qcqs_chartsetting");
        assertFalse(view.getShownForms().containsKey(setting));
        // Only enabled settings are listed, renumbered from 0, and the selection follows the
        // selected setting.
        assertTrue(ReportRunner.state(view).contains("charts: 0=按月, 1=按物料; selected 1\n"));
        assertChart(view, "按物料", "M01 物料1 ", "M02 物料2 ");
        ReportRunner.click(view, "config");
        DataStore.put("qcqs_chartsetting", List.of(chart(FORM, "按月", "2", true, true)));
        ReportRunner.close(view, "qcqs_chartsetting");
        // With no enabled setting left, the chart panel is hidden.
        assertFalse(view.isVisible("chartpanel"));
    }
}
