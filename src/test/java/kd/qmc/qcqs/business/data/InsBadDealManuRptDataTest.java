/*
 * Checks the production bad-handling data on the shared scenarios and on the three dimensions only
 * this report has: production workshop, operation and responsible workshop, codes 5, 6 and 7.
 */
package kd.qmc.qcqs.business.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import org.junit.jupiter.api.Test;

class InsBadDealManuRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkBad("materialentry.oprworkcenter", "oprworkcenterno", InsBadDealManuRptData::dealResult);
    }

    @Test
    void dealResultGroupsByWorkshopAndOperation() {
        DynamicObjectCollection q = new DynamicObjectCollection();
        String[] keys = {"materialentry.productionworkshop", "materialentry.oproperation", "materialentry.oprworkshop"};
        long[][] ids = {{1, 1, 1}, {1, 2, 2}, {2, 2, 1}};
        for (int i = 0; i < ids.length; i++) {
            // Quantities 1, 2 and 4 are powers of two, so each summed total shows exactly which
            // rows shared a group.
            q.add(RptScenarios.row(keys[0], ids[i][0], keys[1], ids[i][1], keys[2], ids[i][2],
                    "materialentry.unqualiqty", 1L << i));
        }
        // Workshop 1 sums rows 0 and 1 to 3 and workshop 2 has 4, listed largest first; operations
        // give 6 and 1, and responsible workshops give 5 and 2.
        assertEquals(List.of("2 4", "1 3"),
                RptScenarios.cols(InsBadDealManuRptData.dealResult("5", q), "productionworkshopno", "unquaqty"));
        assertEquals(List.of("2 6", "1 1"),
                RptScenarios.cols(InsBadDealManuRptData.dealResult("6", q), "oproperationno", "unquaqty"));
        assertEquals(List.of("1 5", "2 2"),
                RptScenarios.cols(InsBadDealManuRptData.dealResult("7", q), "oprworkshopno", "unquaqty"));
    }
}
