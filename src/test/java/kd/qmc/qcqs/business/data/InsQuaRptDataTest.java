/*
 * Runs the shared quality scenarios on InsQuaRptData.dealResult, with supplier as the dimension.
 */
package kd.qmc.qcqs.business.data;

import org.junit.jupiter.api.Test;

class InsQuaRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkQua("qcqs_insquarpt", "matintoentity.supplier", "supplierno", InsQuaRptData::dealResult);
    }
}
