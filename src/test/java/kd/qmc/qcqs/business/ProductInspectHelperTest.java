package kd.qmc.qcqs.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.Test;

class ProductInspectHelperTest {

    /**
     * fisproduce marks a production org; parent builds the admin tree used when no valid workshop
     * applies.
     */
    private static Map<String, Object> org(long id, boolean produce, long parent) {
        return Map.of("id", id, "fisproduce", produce, "parent", parent);
    }

    /**
     * Only status C with enable 1 counts as a valid workshop: org 1's status A row and org 3's
     * enable 0 row are ignored.
     */
    private static Map<String, Object> workshop(long createOrg, String status, String enable, long workshopOrg) {
        return Map.of("createorg", createOrg, "ctrlstrategy", "1", "status", status, "enable", enable,
                "workshoporg", workshopOrg);
    }

    /** The org ids from 1 to 14 that pass the filter built for the given quality orgs. */
    private static List<Long> passing(Long... qualityOrgs) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        for (Long id : qualityOrgs) {
            c.add(new DynamicObject(Map.of("fbasedataid_id", id)));
        }
        QFilter filter = ProductInspectHelper.getFilterProductDep(c);
        List<Long> ids = new ArrayList<>();
        // Ids 1 to 14 cover both the admin orgs 1-6 and the workshop orgs 11-14.
        for (long id = 1; id <= 14; id++) {
            if (filter.test(new DynamicObject(Map.of("id", id)))) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Test
    void getFilterProductDep() {
        DataStore.clear();
        DataStore.put("bos_org", List.of(org(1, true, 0), org(2, false, 1), org(3, true, 0), org(4, false, 3),
                org(5, false, 0), org(6, false, 5)));
        DataStore.put("mpdm_workshopsetup", List.of(workshop(1, "C", "1", 11), workshop(1, "A", "1", 12),
                workshop(3, "C", "0", 13), workshop(5, "C", "1", 14)));
        // Production org with a valid workshop: only the workshop org, not its admin tree.
        assertEquals(List.of(11L), passing(1L));
        // Production org whose workshops are all invalid, and a non-production org: admin tree.
        assertEquals(List.of(3L, 4L), passing(3L));
        // Org 5 has a valid workshop, but because it is not a production org it still gets its
        // admin tree.
        assertEquals(List.of(5L, 6L), passing(5L));
        // A later production org widens the filter.
        assertEquals(List.of(3L, 4L, 11L), passing(3L, 1L));
        // Non-production orgs add their admin trees too.
        assertEquals(List.of(3L, 4L, 5L, 6L), passing(3L, 5L));
        // An empty selection yields no filter at all, rather than a filter that matches nothing.
        assertNull(ProductInspectHelper.getFilterProductDep(new DynamicObjectCollection()));
    }
}
