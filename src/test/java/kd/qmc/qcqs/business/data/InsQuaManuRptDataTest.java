/*
 * Runs the shared quality scenarios on InsQuaManuRptData.dealResult, with work center as the
 * dimension.
 */
package kd.qmc.qcqs.business.data;

import org.junit.jupiter.api.Test;

class InsQuaManuRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkQua("qcqs_manuinsquarpt", "matintoentity.oprworkcenter", "oprworkcenterno", InsQuaManuRptData::dealResult);
    }
}
