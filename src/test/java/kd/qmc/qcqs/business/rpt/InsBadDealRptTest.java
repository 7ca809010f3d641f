/*
 * Drives the four bad-handling reports end to end through ReportRunner over an in-memory
 * DataStore. Opening presets org, business types and dates. A query with count type 3 fills the
 * grouped rows, the drill-down list and the chart. The chart selector, the settings dialog and the
 * search fields are then exercised. open seeds eight bills, of which only three fall inside the
 * March 2024 query for org 100, status C and the two business types, with quantities 10, 12 and 8.
 */
package kd.qmc.qcqs.business.rpt;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.chart.Chart;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.BillList;
import kd.bos.orm.DataStore;
import kd.bos.report.ReportRunner;
import kd.bos.service.KDDateUtils;

class InsBadDealRptTest {
    /**
     * The two business types checked against the biztype field after open.
     */
    static final long BT1 = 959929179238017024L, BT2 = 959929527046481920L;
    static final String P = "qcqs_insbaddealrpt";
    // x-axis ids, largest quantity first, per count type 1..7
    static final long[][] X = {{11, 12}, {22, 21}, {32, 31}, {41, 42}, {51, 52}, {62, 61}, {71, 72}};

    static Date d(String s) throws Exception {
        // Strings longer than a date also carry hour and minute.
        return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s);
    }

    // ids: unqualitype, newhandmode, dim, materielid, productionworkshop, oproperation, oprworkshop
    static Map<String, Object> bill(String dim, String st, String date, long bt, long org, int qty, long... ids) throws Exception {
        // Each of the seven ids gets number N<id> and name n<id>, which the chart labels and the
        // nov column show.
        Map<String, Object> m = new HashMap<>(Map.of("billstatus", st, "handdate", d(date), "biztype", bt, "org", org, "materialentry.unqualiqty", qty));
        String[] p = {"unqualitype", "newhandmode", dim, "materielid", "productionworkshop", "oproperation", "oprworkshop"};
        for (int i = 0; i < p.length; i++) {
            String k = "materialentry." + p[i];
            m.put(k, ids[i]);
            m.put(k + ".number", "N" + ids[i]);
            m.put(k + ".name", "n" + ids[i]);
        }
        return m;
    }

    static Map<String, Object> chart(String form, String name, int type, boolean off, boolean sel) {
        return Map.of("rptform", form, "name", name, "xaxisselect", "" + type, "disabled", off, "selected", sel);
    }

    static FormView open(String form, String bill, String dim, boolean qc, boolean admin, long perm) throws Exception {
        // The request context carries the admin flag and a one-element list holding perm; org 100
        // is the only org, with its QC flag set from qc.
        RequestContext.set(new RequestContext(1, 100, admin, false, List.of(perm)));
        DataStore.clear();
        DataStore.put("bos_org", List.of(Map.of("id", 100L, "fisqc", qc)));
        // Rows a, b and c give each position's ids. For count type 1, id 11 sums a and c to 18
        // against 12 for b, and that ranking gives X its order. Each excluded bill carries 1000,
        // so any leak changes a total.
        long[] a = {11, 21, 31, 41, 51, 61, 72}, b = {12, 22, 32, 42, 51, 62, 71}, c = {11, 22, 32, 41, 52, 62, 71};
        // The bills after the first three each break one condition: status B, April, 29 February,
        // business type 7, org 200. The 23:59 bill on March 31 must still count.
        DataStore.put(bill, List.of(bill(dim, "C", "2024-03-01", BT1, 100, 10, a), bill(dim, "C", "2024-03-31 23:59", BT2, 100, 12, b),
                bill(dim, "C", "2024-03-15", BT1, 100, 8, c), bill(dim, "B", "2024-03-15", BT1, 100, 1000, a),
                bill(dim, "C", "2024-04-01", BT1, 100, 1000, a), bill(dim, "C", "2024-02-29", BT2, 100, 1000, a),
                bill(dim, "C", "2024-03-15", 7, 100, 1000, a), bill(dim, "C", "2024-03-15", BT1, 200, 1000, a)));
        // Seven open charts c1 to c7, with x-axis count types 1 to 7; only c3 is selected.
        DataStore.put("qcqs_chartsetting", IntStream.rangeClosed(1, 7).mapToObj(t -> chart(form, "c" + t, t, false, t == 3)).toList());
        return ReportRunner.open(form);
    }

    static boolean query(FormView v) throws Exception {
        v.getModel().setValue("daterange_startdate", d("2024-03-01"));
        v.getModel().setValue("daterange_enddate", d("2024-03-31"));
        v.getModel().setValue("counttype", "3");
        return ReportRunner.query(v);
    }

    static List<Long> ids(FormView v, String field) {
        return ((DynamicObjectCollection) v.getModel().getValue(field)).stream().map(o -> o.getLong("fbasedataid_id")).toList();
    }

    static List<String> rows(FormView v, String... cols) {
        List<String> out = new ArrayList<>();
        for (Row r : v.getReportData()) {
            out.add(Stream.of(cols).map(c -> r.get(c) instanceof java.math.BigDecimal n ? n.toPlainString() : r.getString(c)).collect(Collectors.joining("|")));
        }
        return out;
    }

    static void assertChart(FormView v, String name, long... x) {
        Chart c = v.getControl("chartpanel");
        assertEquals(name, c.getName());
        assertArrayEquals(LongStream.of(x).mapToObj(i -> "N" + i + "\nn" + i).toArray(), c.getXAxisData(), name);
    }

    @ParameterizedTest
    @CsvSource({"qcqs_insbaddealrpt,qcqs_purbaddeal,supplier,4", "qcqs_saleinsbaddealrpt,qcqs_salebaddeal,customer,4",
            "qcqs_invbalinsbaddealrpt,qcqs_invbaddeal,warehouse,4", "qcqs_manuinsbaddealrpt,qcqs_manubaddeal,oprworkcenter,7"})
    void opensQueriesAndChartsEachCountType(String form, String bill, String dim, int types) throws Exception {
        FormView v = open(form, bill, dim, true, false, 100);
        assertEquals(List.of(100L), ids(v, "org"));
        assertEquals(List.of(BT1, BT2), ids(v, "biztype"));
        assertEquals(KDDateUtils.getTheMonthStart(0), v.getModel().getValue("daterange_startdate"));
        assertEquals(KDDateUtils.today(), v.getModel().getValue("daterange_enddate"));
        // The chart area stays hidden until the first query.
        assertFalse(v.isVisible("flexpanelap1"));

        assertTrue(query(v));
        assertTrue(v.isVisible("flexpanelap1"));
        assertTrue(v.getTips().isEmpty());
        // counttype is handed to the data plug-in, not to the bill query
        assertEquals("3", v.getQueryParam().getCustomParam().get("counttype"));
        assertTrue(v.getQueryParam().getFilter().getQFilters().stream().noneMatch(f -> "counttype".equals(f.getProperty())));
        // Only the three March bills count: dimension 32 sums b and c to 20, which is 66.67% of
        // 30, and dimension 31 has a's 10.
        assertEquals(List.of("N32|20|66.67|66.67", "N31|10|33.33|100"), rows(v, dim + "nov", "unquaqty", "unqqtyprop", "cumunqqtyprop"));
        // The first form shown during the query is read as the drill-down list, which holds those
        // three bills.
        BillList list = v.getShownForms().values().iterator().next().getControl("billlistap");
        assertEquals(3, list.getRows().size());

        // c3, the selected chart, is at position 2 because no chart is closed.
        assertEquals("2", v.getModel().getValue("chartselect"));
        assertChart(v, "c3", X[2]);
        Set<List<String>> series = new HashSet<>();
        ((Chart) v.getControl("chartpanel")).getSeries().values().forEach(s -> series.add(Stream.of(s).map(n -> ((java.math.BigDecimal) n).toPlainString()).toList()));
        // Compared as a set, since the order of the series map is not asserted: quantities, shares
        // and cumulative shares.
        assertEquals(Set.of(List.of("20", "10"), List.of("66.67", "33.33"), List.of("66.67", "100")), series);
        for (int t = 1; t <= types; t++) {
            // Selecting position t - 1 redraws chart ct with the x-axis order of its count type.
            v.getModel().setValue("chartselect", "" + (t - 1));
            assertChart(v, "c" + t, X[t - 1]);
        }

        // the report's own search fields: id, expected total
        Map<String, long[]> search = Map.of("supsearch", new long[]{31, 10}, "custsearch", new long[]{31, 10},
                "warehousearch", new long[]{31, 10}, "centersearch", new long[]{32, 20}, "productionsearch", new long[]{52, 8},
                "oproperationsearch", new long[]{61, 10}, "oprworkshopsearch", new long[]{71, 20});
        int found = 0;
        for (Map.Entry<String, long[]> e : search.entrySet()) {
            if (v.getControl(e.getKey()) != null) {
                found++;
                // Each id leaves bills that collapse to one line; centersearch 32 keeps b and c
                // for a total of 20. The field is cleared afterwards so that searches do not
                // stack.
                v.getModel().setValue(e.getKey(), new Object[]{e.getValue()[0]});
                assertTrue(ReportRunner.query(v));
                assertEquals(List.of("" + e.getValue()[1]), rows(v, "unquaqty"), e.getKey());
                v.getModel().setValue(e.getKey(), null);
            }
        }
        // The production report has four of these fields; the others have one each.
        assertEquals(types == 7 ? 4 : 1, found);
    }

    @Test
    void emptyRequiredFieldShowsItsTipAndRunsNoQuery() throws Exception {
        List<String> tips = new ArrayList<>();
        for (String f : List.of("org", "daterange_startdate", "daterange_enddate", "biztype")) {
            FormView v = open(P, "qcqs_purbaddeal", "supplier", true, false, 100);
            // Clearing one required field must stop the query before any parameter is set.
            v.getModel().setValue(f, null);
            assertFalse(ReportRunner.query(v), f);
            assertNull(v.getReportData());
            assertTrue(v.getQueryParam().getCustomParam().isEmpty(), f);
            assertEquals(1, v.getTips().size(), f);
            tips.add(v.getTips().get(0));
        }
        // Both date fields share one tip, so four fields give three distinct tips.
        assertEquals(tips.get(1), tips.get(2));
        assertEquals(3, new HashSet<>(tips).size());
    }

    @Test
    void orgPresetOnlyForPermittedQcLoginOrgOrAdmin() throws Exception {
        // A non-admin gets no preset when the org is not QC or lies outside perm; an admin gets
        // org 100 even with both.
        assertEquals(List.of(), ids(open(P, "qcqs_purbaddeal", "supplier", false, false, 100), "org"));
        assertEquals(List.of(), ids(open(P, "qcqs_purbaddeal", "supplier", true, false, 200), "org"));
        assertEquals(List.of(100L), ids(open(P, "qcqs_purbaddeal", "supplier", false, true, 200), "org"));
    }

    @Test
    void comboListsEnabledChartsAndSettingsDialogRebuildsIt() throws Exception {
        FormView v = open(P, "qcqs_purbaddeal", "supplier", true, false, 100);
        // a and d are closed and c is the selected open chart, so the combo holds b and c and
        // selects position 1.
        DataStore.put("qcqs_chartsetting", List.of(chart(P, "a", 1, true, false), chart(P, "b", 2, false, false),
                chart(P, "c", 4, false, true), chart(P, "d", 3, true, true)));
        assertTrue(query(v));
        ComboEdit combo = v.getControl("chartselect");
        assertEquals(List.of("0=b", "1=c"), combo.getComboItems().stream().map(i -> i.getValue() + "=" + i.getCaption()).toList());
        assertEquals("1", v.getModel().getValue("chartselect"));
        assertChart(v, "c", X[3]);
        v.getModel().setValue("chartselect", "0");
        assertChart(v, "b", X[1]);

        ReportRunner.click(v, "config");
        // config opens the settings form for this report, passing its form id as rptform.
        assertTrue(v.getShownForms().keySet().stream().anyMatch(p -> "qcqs_chartsetting".equals(p.getFormId()) && P.equals(p.getCustomParam("rptform"))));
        DataStore.put("qcqs_chartsetting", List.of(chart(P, "a", 1, false, false), chart(P, "d", 3, false, true)));
        // After the dialog closes, the combo holds the two new rows, and d, now open and selected,
        // is drawn at position 1 with count type 3.
        ReportRunner.close(v, "qcqs_chartsetting");
        assertEquals(2, combo.getComboItems().size());
        assertEquals("1", v.getModel().getValue("chartselect"));
        assertChart(v, "d", X[2]);
    }

    @Test
    void disablingAllChartsHidesTheChart() throws Exception {
        FormView v = open(P, "qcqs_purbaddeal", "supplier", true, false, 100);
        assertTrue(query(v));
        ReportRunner.click(v, "config");
        // With its only chart closed, the report has no open chart to draw.
        DataStore.put("qcqs_chartsetting", List.of(chart(P, "a", 1, true, true)));
        ReportRunner.close(v, "qcqs_chartsetting");
        assertFalse(v.isVisible("chartpanel"));
    }
}
