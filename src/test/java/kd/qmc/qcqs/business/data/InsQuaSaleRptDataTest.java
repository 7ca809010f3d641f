/*
 * Runs the shared quality scenarios on InsQuaSaleRptData.dealResult, with customer as the
 * dimension.
 */
package kd.qmc.qcqs.business.data;

import org.junit.jupiter.api.Test;

class InsQuaSaleRptDataTest {

    @Test
    void dealResult() {
        RptScenarios.checkQua("qcqs_saleinsquarpt", "matintoentity.customer", "customerno", InsQuaSaleRptData::dealResult);
    }
}
