/*
 * Shared fixtures for the report data tests. checkQua feeds inspection rows to a quality report's
 * dealResult, and checkBad feeds bad-handling rows to a bad-handling report's dealResult, each
 * under the caller's dimension key. Both compare the grouped rows through cols. Each check clears
 * DataStore first, so only the targets it puts there are present.
 */
package kd.qmc.qcqs.business.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

/**
 * Input rows and checks shared by the report data tests; each report class runs them on its own
 * dimension key.
 */
final class RptScenarios {

    /**
     * Signature of the quality reports' dealResult: comma-separated count types, the queried rows
     * and the org ids.
     */
    interface QuaDeal {
        DataSet apply(String types, DynamicObjectCollection query, List<Long> orgIds);
    }

    interface BadDeal {
        DataSet apply(String type, DynamicObjectCollection query);
    }

    /**
     * Takes alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static DynamicObject row(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new DynamicObject(m);
    }

    /**
     * Builds one inspection row under the keys the quality reports read; dimKey carries the
     * report's own dimension id.
     */
    static DynamicObject ins(String day, long org, String dimKey, long dim, long inspector, String result,
            Object qty, Object qua, Object unq) {
        return row("inspeenddate", java.sql.Date.valueOf(day), "org", org, dimKey, dim,
                "matintoentity.subinspector", inspector, "matintoentity.samplingresult", result,
                "matintoentity.materialqty", qty, "matintoentity.qualiqty", qua, "matintoentity.unqualiqty", unq);
    }

    /** Each row of the data set as the chosen columns joined by spaces, decimals without trailing zeros. */
    static List<String> cols(DataSet ds, String... fields) {
        List<String> out = new ArrayList<>();
        for (Row r : ds) {
            StringBuilder sb = new StringBuilder();
            for (String f : fields) {
                Object v = r.get(f);
                // Spaces go only between fields, and stripping trailing zeros lets 97.50 compare
                // as 97.5.
                sb.append(sb.length() == 0 ? "" : " ")
                        .append(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v);
            }
            out.add(sb.toString());
        }
        return out;
    }

    private static Map<String, Object> target(String form, long org, int rate) {
        // A target of rate r sets both pass rates to r, both fail rates to 100 - r and the ppm
        // target to 10 r, so r = 98 gives 2 and 980.
        return Map.of("rptform", form, "org", org, "batchpassrate", rate, "batchunpassrate", 100 - rate,
                "passrate", rate, "unpassrate", 100 - rate, "ppmtarget", rate * 10);
    }

    static void checkQua(String form, String dimKey, String dimField, QuaDeal deal) {
        DataStore.clear();
        // Org -1 holds the default target of 90. Org 20's only target belongs to another form, so
        // org 20 takes 90.
        DataStore.put("qcbd_targetconf", List.of(target(form, -1L, 90), target(form, 10L, 98),
                target("qcqs_otherrpt", 20L, 70)));
        DynamicObjectCollection q = new DynamicObjectCollection();
        q.add(ins("2024-03-01", 10, dimKey, 7, 30, "B", 10L, 10L, 0L));
        q.add(ins("2023-03-05", 10, dimKey, 5, 20, "B", new BigDecimal("1500.50"), new BigDecimal("1460.5"), 40L));
        q.add(ins("2023-01-10", 20, dimKey, 5, 30, "B", 10L, 10L, 0L));
        q.add(ins("2023-03-20", 10, dimKey, 5, 20, "C", 500L, 490L, 10L));
        List<Long> orgs = List.of(10L, 20L);

        // Month without year keeps the year in the key; org 20 has no target for this form.
        DataSet byMonthOrg = deal.apply("4,2", q, orgs);
        assertEquals(List.of("2023 1 20 90", "2023 3 10 98", "2024 3 10 98"),
                cols(byMonthOrg, "rptyear", "rptmonth", "orgno", "batquaratetag"));
        // Row two is March 2023, org 10. Results B and C count one good and one bad batch.
        // Quantities are 1500.50 + 500 = 2000.5 and 1460.5 + 490 = 1950.5, so the good rate is
        // 1950.5 / 2000.5 = 97.5%, the bad rate 50 / 2000.5 = 2.5%, and ppm 24993.8.
        assertEquals("2 1 1 50 50 2,000.5 1,950.5 97.5 2.5 24993.8 2 980",
                cols(byMonthOrg, "batchtotal", "quabatch", "unqualifybatch", "batquarate", "batunquarate",
                        "insqtystr", "quaqtystr", "proquarate", "prounquarate", "ppmreal", "prounquaratetag",
                        "ppmtag").get(1));
        // Without dimension 4 every group takes the default target, even when its org has one.
        assertEquals(List.of("5 3 90", "7 1 90"),
                cols(deal.apply("8", q, orgs), dimField, "batchtotal", "batquaratetag"));
        // Inspectors 20 and 30 each appear on two rows.
        assertEquals(List.of("20 2", "30 2"), cols(deal.apply("9", q, orgs), "subinspectorno", "batchtotal"));
        // Groups of one month are ordered by the later dimensions; no inspected quantity leaves the rates at zero.
        DynamicObjectCollection z = new DynamicObjectCollection();
        z.add(ins("2023-05-02", 20, dimKey, 1, 1, "C", 0L, 0L, 0L));
        z.add(ins("2023-05-01", 10, dimKey, 1, 1, "C", 0L, 0L, 0L));
        // Both rows fall in May 2023 and fail, so each group's bad-batch rate is 100; org 10 comes
        // first although it was entered second.
        assertEquals(List.of("10 100 0 0 0", "20 100 0 0 0"), cols(deal.apply("2,4", z, orgs),
                "orgno", "batunquarate", "proquarate", "prounquarate", "ppmreal"));
    }

    private static DynamicObject bad(long problem, String dimKey, long dim, Object qty) {
        return row("materialentry.unqualitype", problem, dimKey, dim, "materialentry.unqualiqty", qty);
    }

    static void checkBad(String dimKey, String dimField, BadDeal deal) {
        DataStore.clear();
        DynamicObjectCollection q = new DynamicObjectCollection();
        q.add(bad(1, dimKey, 7, 1000L));
        q.add(bad(2, dimKey, 5, new BigDecimal("1000.00")));
        q.add(bad(2, dimKey, 9, 1000L));
        // Problem 2 totals 1000.00 + 1000 = 2000 of 3000, mixing BigDecimal and Long, for 66.67%;
        // the cumulative share then adds problem 1's 33.33 to reach 100.
        assertEquals(List.of("2 2000 2,000 66.67 66.67", "1 1000 1,000 33.33 100"),
                cols(deal.apply("1", q), "unquaprobno", "unquaqty", "unquastr", "unqqtyprop", "cumunqqtyprop"));
        // Equal quantities keep input order; the last cumulative is 100, not 99.99.
        assertEquals(List.of("7 33.33 33.33", "5 33.33 66.66", "9 33.33 100"),
                cols(deal.apply("3", q), dimField, "unqqtyprop", "cumunqqtyprop"));
        // A zero total leaves the shares at zero.
        DynamicObjectCollection z = new DynamicObjectCollection();
        z.add(bad(1, dimKey, 7, 0L));
        assertEquals(List.of("1 0 0"), cols(deal.apply("1", z), "unquaprobno", "unqqtyprop", "cumunqqtyprop"));
    }
}
