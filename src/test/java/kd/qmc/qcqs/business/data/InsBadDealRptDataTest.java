/*
 * Runs the shared bad-handling scenarios on InsBadDealRptData.dealResult, grouped by supplier.
 */
package kd.qmc.qcqs.business.data;

import org.junit.jupiter.api.Test;

class InsBadDealRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkBad("materialentry.supplier", "supplierno", InsBadDealRptData::dealResult);
    }
}
