package kd.qmc.qcqs.business.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import org.junit.jupiter.api.Test;

class InsQuaRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkQua("qcqs_insquarpt", "matintoentity.supplier", "supplierno", InsQuaRptData::dealResult);
    }

    @Test
    void dealResultLeavesRatesAtZeroWithoutInspectedQuantity() {
        DataStore.clear();
        DynamicObjectCollection q = new DynamicObjectCollection();
        q.add(RptScenarios.ins("2023-05-02", 10, "matintoentity.supplier", 1, 1, "C", 0L, 0L, 0L));
        assertEquals(List.of("1 100 0 0 0"), RptScenarios.cols(InsQuaRptData.dealResult("1", q, List.of(10L)),
                "unqualifybatch", "batunquarate", "proquarate", "prounquarate", "ppmreal"));
    }
}
