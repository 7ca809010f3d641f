/*
 * Builds the shared test setup for the quality report tests and reads results back out of a report
 * view. store() fills DataStore, open() and ready() set the static login context and open a form
 * through ReportRunner, and ids, shown, listed and assertChart turn the view into plain lists for
 * assertions. job() runs one report's whole scenario: presets, a partner query, chart, detail list
 * and each search field. It then hands the view back for report-specific checks. Every caller
 * shown runs store() before opening a form, so the form reads the orgs, bills and chart settings
 * set up there.
 */
package kd.qmc.qcqs.business.rpt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.chart.Chart;
import kd.bos.list.BillList;
import kd.bos.orm.DataStore;
import kd.bos.report.ReportRunner;

/**
 * Store and form set-up shared by the quality report tests: org 100 (quality, production), org 200
 * (quality, admin parent of 201), org 300 (no quality org), bills B1 and B2 that count for org 100
 * in March 2024 and X3 to X6 that fail on status, date, business type and org, two chart settings.
 */
final class InsQuaRptFixture {
    /**
     * Business type carried by every bill except X5 (9002). ready() selects only this value, which
     * is why X5 drops out.
     */
    static final long BIZ = 9001L;

    /**
     * Takes alternating key and value arguments: row("id", 100L, "fisqc", true) gives {id=100,
     * fisqc=true}. Keys must be Strings or the cast throws, and an odd count throws
     * ArrayIndexOutOfBoundsException when it reads the missing last value.
     */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Date day(String d) {
        // A bare "yyyy-mm-dd" gets midnight appended. Any other text goes straight to
        // Timestamp.valueOf, which accepts only "yyyy-mm-dd hh:mm:ss[.f]" and throws
        // IllegalArgumentException otherwise. B2's "2024-03-31 15:30:00" lies after ready()'s
        // midnight end date, yet the tests expect B2 listed.
        return java.sql.Timestamp.valueOf(d.length() == 10 ? d + " 00:00:00" : d);
    }

    /** A bill entry of material 80p in group 7p; the k-th partner property holds 50kp, numbered P0p. */
    static Map<String, Object> bill(String[] partners, String no, String status, String date, long org, long biz, int p, String result, int qty, int unq) {
        // Qualified quantity is derived as qty minus unq. For B2, 50 and 10 give 40, the "50 | 40
        // | 10" seen in job(). Material 800+p and group 70+p tie p=2 to material 802 and group 72,
        // the pair stored in bd_materialgroupdetail.
        Map<String, Object> m = row("billno", no, "billstatus", status, "biztype", biz, "inspeenddate", day(date), "org", org,
                "org.number", "O" + org, "org.name", "组织" + org, "matintoentity.materialid", 800L + p,
                "matintoentity.materialid.number", "M0" + p, "matintoentity.materialid.name", "物料" + p,
                "matintoentity.materialid.group", 70L + p, "matintoentity.samplingresult", result,
                "matintoentity.materialqty", (long) qty, "matintoentity.qualiqty", (long) (qty - unq), "matintoentity.unqualiqty", (long) unq);
        // Partner property k gets id 500+10k+p, so each property has its own ids. With p=2,
        // property 0 is 502 and property 1 is 512; the search loops and the supplyorg test pick B2
        // this way.
        for (int k = 0; k < partners.length; k++) {
            m.put(partners[k], 500L + 10 * k + p);
            m.put(partners[k] + ".number", "P0" + p);
            m.put(partners[k] + ".name", "伙伴" + p);
        }
        return m;
    }

    static void store(String form, String entity, String... partners) {
        // Clears earlier data so each test starts from only what follows.
        DataStore.clear();
        // Org 201 has only a parent (200), and org 300 is not a quality org. Org 200 is a quality
        // org that does not produce; the production test relies on this.
        DataStore.put("bos_org", List.of(row("id", 100L, "fisqc", true, "fisproduce", true),
                row("id", 200L, "fisqc", true, "fisproduce", false), row("id", 201L, "parent", 200L), row("id", 300L, "fisqc", false)));
        // B1 and B2 match ready()'s filters. X3 to X6 each differ from them in exactly one value:
        // status A, an April date, type 9002 or org 200.
        DataStore.put(entity, List.of(bill(partners, "B1", "C", "2024-03-01", 100, BIZ, 1, "B", 100, 0),
                bill(partners, "B2", "C", "2024-03-31 15:30:00", 100, BIZ, 2, "C", 50, 10),
                bill(partners, "X3", "A", "2024-03-10", 100, BIZ, 1, "B", 10, 0),
                bill(partners, "X4", "C", "2024-04-01", 100, BIZ, 1, "B", 10, 0),
                bill(partners, "X5", "C", "2024-03-10", 100, 9002L, 1, "B", 10, 0),
                bill(partners, "X6", "C", "2024-03-10", 200, BIZ, 1, "B", 10, 0)));
        // Only the first setting is selected, so a fresh query shows "按伙伴" with chartselect "0".
        DataStore.put("qcqs_chartsetting", List.of(chart(form, "按伙伴", "8", false, true), chart(form, "按月", "2", false, false)));
        // The 95 and 98 here reappear as the batch and product rate tags in every row of job()'s
        // expected state.
        DataStore.put("qcbd_targetconf", List.of(row("rptform", form, "org", -1L, "batchpassrate", 95L, "passrate", 98L)));
        DataStore.put("bd_materialgroupdetail", List.of(row("group", 72L, "material", 802L)));
    }

    static Map<String, Object> chart(String form, String name, String xaxis, boolean disabled, boolean selected) {
        return row("rptform", form, "name", name, "mulxaxisselect", xaxis, "disabled", disabled, "selected", selected);
    }

    static FormView open(String form, long org, boolean admin, boolean superUser, Long... permOrgs) {
        // The context is static and must be set before ReportRunner.open, because the preset org
        // depends on the login org, the admin and super user flags and the permitted orgs.
        RequestContext.set(new RequestContext(1L, org, admin, superUser, List.of(permOrgs)));
        return ReportRunner.open(form);
    }

    /** Opens the form as a user of org 100 and fills the other required fields for March 2024. */
    static FormView ready(String form, String mulcounttype, String analyindex) {
        // Permits orgs 100 and 200, which the org F7 filter in the rules test expects as "id in
        // [100, 200]".
        FormView view = open(form, 100L, false, false, 100L, 200L);
        view.getModel().setValue("daterange_startdate", day("2024-03-01"));
        view.getModel().setValue("daterange_enddate", day("2024-03-31"));
        // Multi-select fields take an array of ids.
        view.getModel().setValue("biztype", new Object[]{BIZ});
        view.getModel().setValue("mulcounttype", mulcounttype);
        view.getModel().setValue("analyindex", analyindex);
        return view;
    }

    static List<Long> ids(FormView view, String field) {
        List<Long> ids = new ArrayList<>();
        // Each element is a DynamicObject. When a row holds no "fbasedataid_id", getLong reads
        // "fbasedataid", and a missing value gives 0.
        for (Object d : (List<?>) view.getModel().getValue(field)) {
            ids.add(((DynamicObject) d).getLong("fbasedataid_id"));
        }
        return ids;
    }

    static List<String> shown(FormView view) {
        List<String> keys = new ArrayList<>();
        // Keeps the view's column order and drops hidden columns, so tests compare the exact
        // visible sequence.
        view.getReportColumns().stream().filter(c -> !c.isHide()).forEach(c -> keys.add(c.getFieldKey()));
        return keys;
    }

    /** The bill numbers of the detail list shown in flexpanelap2. */
    static List<String> listed(FormView view) {
        List<String> nos = new ArrayList<>();
        view.getShownForms().forEach((p, f) -> {
            // Only forms opened into flexpanelap2 count. Other shown forms, such as the chart
            // setting form, are skipped.
            if ("flexpanelap2".equals(p.getOpenStyle().getTargetKey())) {
                f.<BillList>getControl("billlistap").getRows().forEach(b -> nos.add(b.getString("billno")));
            }
        });
        return nos;
    }

    static void assertChart(FormView view, String name, String... x) {
        Chart chart = view.getControl("chartpanel");
        assertEquals(name, chart.getName());
        assertArrayEquals(x, chart.getXAxisData());
    }

    /**
     * A report's job: opening presets, a query by partner with batch and product pass rates, the
     * chart, the detail list, and each search field (pairs of field and bill property) filtering bills.
     */
    static FormView job(String form, String entity, String partner, String... searches) {
        // Searches come as (field, property) pairs. For example, ("supsearch",
        // "matintoentity.supplier") gives properties ["matintoentity.supplier"].
        String[] properties = new String[searches.length / 2];
        for (int k = 0; k < properties.length; k++) {
            properties[k] = searches[2 * k + 1];
        }
        store(form, entity, properties);
        // Opened with only org 100 permitted, to check the presets before ready() replaces the
        // view.
        FormView view = open(form, 100L, false, false, 100L);
        LocalDate today = LocalDate.now();
        assertEquals(List.of(100L), ids(view, "org"));
        // The preset range runs from the first of the current month to today, both at local
        // midnight.
        assertEquals(Date.from(today.withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant()), view.getModel().getValue("daterange_startdate"));
        assertEquals(Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant()), view.getModel().getValue("daterange_enddate"));
        // The results panel stays hidden until a query succeeds.
        assertFalse(view.isVisible("flexpanelap1"));

        view = ready(form, "8", "1,2");
        assertTrue(ReportRunner.query(view));
        assertEquals(List.of(), view.getTips());
        assertTrue(view.isVisible("flexpanelap1"));
        assertEquals(List.of(partner + "nov", partner + "name", "batchtotal", "quabatch", "unqualifybatch", "batquaratetag", "batquarate",
                "insqtystr", "quaqtystr", "unquaqtystr", "proquaratetag", "proquarate"), shown(view));
        // The expected state follows from the bills. For P01, B1 with 100 of 100 qualified gives
        // 100.0000 on both rates. For P02, B2's result "C" counts as an unqualified batch
        // (0.0000), and 40 of 50 gives 80.0000. The state string is the failure message.
        assertTrue(ReportRunner.state(view).contains("  P01 | 伙伴1 | 1 | 1 | 0 | 95 | 100.0000 | 100 | 100 | 0 | 98 | 100.0000\n"
                + "  P02 | 伙伴2 | 1 | 0 | 1 | 95 | 0.0000 | 50 | 40 | 10 | 98 | 80.0000\n"), ReportRunner.state(view));
        // Each label is the partner number and name followed by a trailing space.
        assertChart(view, "按伙伴", "P01 伙伴1 ", "P02 伙伴2 ");
        assertEquals("0", view.getModel().getValue("chartselect"));
        // orgids and mulcounttype are no bill properties: had they reached the list, it would be empty
        assertEquals(List.of("B1", "B2"), listed(view));

        for (int k = 0; k < properties.length; k++) {
            // Id 502+10k is partner property k of material 2, so the list narrows to B2.
            view.getModel().setValue(searches[2 * k], new Object[]{502L + 10 * k});
            assertTrue(ReportRunner.query(view));
            assertEquals(List.of("B2"), listed(view), searches[2 * k]);
            // With distinct false, count returns the number of rows whatever the field, so this
            // checks that one result row remains.
            assertEquals(1, view.getReportData().copy().count(partner + "nov", false));
            // Cleared so the next search field is tested alone.
            view.getModel().setValue(searches[2 * k], null);
        }
        return view;
    }
}
