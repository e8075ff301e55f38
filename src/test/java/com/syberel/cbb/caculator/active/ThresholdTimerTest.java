package com.syberel.cbb.caculator.active;

import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.caculator.StandInFixture;

import org.junit.Test;

/**
 * The threshold timer after a refresh that throws: at start, a template of the TWAMP
 * template map has no test list.
 */
public class ThresholdTimerTest {
    @Test
    public void refreshThatThrowsLeavesTheTimerRunning() throws Exception {
        try (StandInFixture fixture = new StandInFixture()) {
            fixture.write("/rest/svc/sqm_network/v1/testmgr/thresholdTestsMap/TWAMP", "{\"GlobalThreshold\": null}");
            ThresholdBuffer buffer = fixture.start().getBean(ThresholdBuffer.class);
            StandInFixture.waitUntil(5000, () -> buffer.getThresholdFromBuff(EnumTestType.TWAMP, null) != null);
            IndicatorThreshold[] first = buffer.getThresholdFromBuff(EnumTestType.TWAMP, null);

            // the next run, a minute later, loads the global thresholds again
            StandInFixture.waitUntil(75000, () -> buffer.getThresholdFromBuff(EnumTestType.TWAMP, null) != first);
        }
    }
}
