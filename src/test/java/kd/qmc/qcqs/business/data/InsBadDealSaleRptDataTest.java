/*
 * Runs the shared bad-handling scenarios on InsBadDealSaleRptData.dealResult, grouped by customer.
 */
package kd.qmc.qcqs.business.data;

import org.junit.jupiter.api.Test;

class InsBadDealSaleRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkBad("materialentry.customer", "customerno", InsBadDealSaleRptData::dealResult);
    }
}
