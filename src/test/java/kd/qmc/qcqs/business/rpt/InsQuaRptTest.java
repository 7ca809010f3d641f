/*
 * Runs job() for each of the four quality reports, each with its partner column and search fields.
 * It then checks the F7 list set-up specific to that report. Filters are checked in memory by
 * testing a QFilter against DynamicObject rows built from key and value pairs.
 */
package kd.qmc.qcqs.business.rpt;

import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.job;
import static kd.qmc.qcqs.business.rpt.InsQuaRptFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportRunner;

/** Each quality report's job, and the lists of its own search fields. */
class InsQuaRptTest {

    static QFilter filter(BeforeF7SelectEvent e) {
        return ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getFilter();
    }

    static boolean passes(QFilter filter, Object... kv) {
        // Builds the row from key and value pairs, like the store rows, and evaluates the filter
        // on it without a query.
        return filter.test(new DynamicObject(row(kv)));
    }

    /** Warehouses and customers: created by the chosen orgs or shared (ctrlstrategy 5). */
    static void assertSharedOrOwn(FormView view, String field) {
        BeforeF7SelectEvent e = ReportRunner.f7(view, field);
        assertFalse(e.isCancel());
        assertEquals(Map.of("useOrgs", List.of(100L)), e.getFormShowParameter().getCustomParams());
        QFilter f = filter(e);
        // Own data passes whatever its strategy; another org's data passes only when its
        // ctrlstrategy is "5".
        assertTrue(passes(f, "createorg", 100L, "ctrlstrategy", "2"));
        assertTrue(passes(f, "createorg", 300L, "ctrlstrategy", "5"));
        assertFalse(passes(f, "createorg", 300L, "ctrlstrategy", "2"));
    }

    @Test
    void purchaseBySupplier() {
        // The supplier is the only partner, so supsearch takes id 502 in job()'s search loop.
        FormView view = job("qcqs_insquarpt", "qcqs_incominspect", "supplier", "supsearch", "matintoentity.supplier");
        BeforeF7SelectEvent e = ReportRunner.f7(view, "supsearch");
        assertFalse(e.isCancel());
        assertEquals(Map.of("useOrgs", List.of(100L)), e.getFormShowParameter().getCustomParams());
    }

    @Test
    void saleByCustomer() {
        assertSharedOrOwn(job("qcqs_saleinsquarpt", "qcqs_saleinspect", "customer", "custsearch", "matintoentity.customer"), "custsearch");
    }

    @Test
    void inventoryByWarehouse() {
        assertSharedOrOwn(job("qcqs_invbalinsquarpt", "qcqs_invinspect", "warehouse", "warehousearch", "matintoentity.warehouse"), "warehousearch");
    }

    @Test
    void productionByWorkCentre() {
        // Four pairs give four partner properties. centersearch is property 0 (id 502) and
        // productionsearch is property 3 (id 532).
        FormView view = job("qcqs_manuinsquarpt", "qcqs_manuinspect", "oprworkcenter", "centersearch", "matintoentity.oprworkcenter",
                "oprworkshopsearch", "matintoentity.oprworkshop", "oproperationsearch", "matintoentity.oproperation",
                "productionsearch", "matintoentity.productionworkshop");
        // Only the first two fields get the workshop filter checked below; the last two are
        // expected to have none.
        String[] fields = {"oprworkshopsearch", "productionsearch", "oproperationsearch", "centersearch"};
        // org 100 makes things in production: its enabled, audited workshops and the shared ones
        DataStore.put("mpdm_workshopsetup", List.of(row("createorg", 100L, "status", "C", "enable", "1", "workshoporg", 110L),
                row("createorg", 900L, "ctrlstrategy", "5", "status", "C", "enable", "1", "workshoporg", 120L),
                row("createorg", 100L, "status", "A", "enable", "1", "workshoporg", 130L),
                row("createorg", 100L, "status", "C", "enable", "0", "workshoporg", 140L)));
        for (int i = 0; i < 4; i++) {
            BeforeF7SelectEvent e = ReportRunner.f7(view, fields[i]);
            assertFalse(e.isCancel(), fields[i]);
            if (i < 2) {
                QFilter f = filter(e);
                // The filter tests row ids against the workshop orgs of the matching setups. 110
                // is own, audited and enabled, and 120 is shared from org 900.
                assertTrue(passes(f, "id", 110L) && passes(f, "id", 120L));
                // Status A rules out 130 and enable "0" rules out 140. The quality org 100 itself
                // is not listed.
                assertFalse(passes(f, "id", 130L) || passes(f, "id", 140L) || passes(f, "id", 100L));
            } else {
                assertNull(filter(e), fields[i]);
            }
        }
        // org 200 makes nothing: its admin org tree
        view.getModel().setValue("org", new Object[]{200L});
        QFilter f = filter(ReportRunner.f7(view, "productionsearch"));
        // 201 passes through its parent link to 200.
        assertTrue(passes(f, "id", 200L) && passes(f, "id", 201L));
        assertFalse(passes(f, "id", 110L));
        view.getModel().setValue("org", null);
        for (String field : fields) {
            assertTrue(ReportRunner.f7(view, field).isCancel(), field);
            // remove(0) consumes each tip so the next field's tip is again at index 0.
            assertEquals("请填写质检组织。", view.getTips().remove(0));
        }
    }
}
