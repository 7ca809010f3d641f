/*
 * Runs the shared bad-handling scenarios on InsBadDealInvbalRptData.dealResult, grouped by
 * warehouse.
 */
package kd.qmc.qcqs.business.data;

import org.junit.jupiter.api.Test;

class InsBadDealInvbalRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkBad("materialentry.warehouse", "warehouseno", InsBadDealInvbalRptData::dealResult);
    }
}
