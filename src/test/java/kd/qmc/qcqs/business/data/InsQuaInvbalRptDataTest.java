/*
 * Runs the shared quality scenarios on InsQuaInvbalRptData.dealResult, with warehouse as the
 * dimension.
 */
package kd.qmc.qcqs.business.data;

import org.junit.jupiter.api.Test;

class InsQuaInvbalRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkQua("qcqs_invbalinsquarpt", "matintoentity.warehouse", "warehouseno", InsQuaInvbalRptData::dealResult);
    }
}
