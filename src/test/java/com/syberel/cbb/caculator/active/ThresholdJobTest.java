/*
 * Loads thresholds through the module's context, with a template map that binds test 1005 to a
 * template the threshold service lacks. It then checks ThresholdBuffer lookups per type and per
 * test, and the 0 or 1 results of OverThresholdUtil.computeOverThreshold. The buffer fills after
 * start, so start() waits for the TWAMP and ICMPJITTER entries before any test reads the shared
 * buffer.
 */
package com.syberel.cbb.caculator.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.caculator.StandInFixture;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Thresholds and the over-threshold check through the module's context. In the
 * demo data test 1001 is bound to the global thresholds, 1003 to template tpl-strict; this test
 * binds 1005 to a template the threshold service does not have.
 */
public class ThresholdJobTest {
    /**
     * Indicator id carried by the second TWAMP threshold; the checks below pass it as the
     * indicator argument.
     */
    private static final int DELAY = 10002;

    private static StandInFixture fixture;

    private static ThresholdBuffer buffer;

    private static OverThresholdUtil over;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new StandInFixture();
        fixture.write("/rest/svc/sqm_network/v1/testmgr/thresholdTestsMap/TWAMP",
            "{\"GlobalThreshold\": [1001], \"tpl-strict\": [1003], \"tpl-missing\": [1005]}");
        buffer = fixture.start().getBean(ThresholdBuffer.class);
        over = fixture.context.getBean(OverThresholdUtil.class);
        // Waits, with a limit of 5000, until both types give a non-null array.
        StandInFixture.waitUntil(5000, () -> buffer.getThresholdFromBuff(EnumTestType.ICMPJITTER, null) != null
            && buffer.getThresholdFromBuff(EnumTestType.TWAMP, null) != null);
    }

    @AfterClass
    public static void stop() throws IOException {
        fixture.close();
    }

    @Test
    public void thresholdsLoadPerTestTypeAndPerTestFromTheTemplateFallingBackToGlobal() {
        IndicatorThreshold[] twamp = buffer.getThresholdFromBuff(EnumTestType.TWAMP, null);
        assertEquals(3, twamp.length);
        assertEquals(3020, twamp[1].getResourceTypeId());
        assertEquals(DELAY, twamp[1].getIndicatorId());
        assertEquals(20000.0, twamp[1].getValues().get(3).getRaiseValue(), 0);
        assertEquals(3030, buffer.getThresholdFromBuff(EnumTestType.ICMPJITTER, null)[0].getResourceTypeId());
        // A type with no thresholds gives an empty array, not null.
        assertEquals(0, buffer.getThresholdFromBuff(EnumTestType.ICMPTRACE, null).length);

        // Test 1003 is bound to tpl-strict, whose second threshold raises at 5000 in entry 4 of
        // its values.
        assertEquals(5000.0, buffer.getThresholdFromBuff(EnumTestType.TWAMP, 1003L)[1].getValues().get(4)
            .getRaiseValue(), 0);
        // Tests 1001 (GlobalThreshold), 1005 (missing template) and 4242 (in no template) all get
        // the very same array instance as the type-wide lookup.
        assertSame(twamp, buffer.getThresholdFromBuff(EnumTestType.TWAMP, 1001L));
        assertSame(twamp, buffer.getThresholdFromBuff(EnumTestType.TWAMP, 1005L));
        assertSame(twamp, buffer.getThresholdFromBuff(EnumTestType.TWAMP, 4242L));
    }

    @Test
    public void overThresholdIsOneWhenALevelsRaiseValueIsCrossed() {
        // 30000 crosses the global 20000 of entry 3, so it gives 1, while 7000 gives 0.
        assertEquals(1, over.computeOverThreshold(EnumTestType.TWAMP, 1001, 30000, DELAY));
        assertEquals(0, over.computeOverThreshold(EnumTestType.TWAMP, 1001, 7000, DELAY));
        // The same 7000 crosses tpl-strict's 5000, so test 1003 gives 1, while test 1005 falls
        // back to the global thresholds and gives 0.
        assertEquals(1, over.computeOverThreshold(EnumTestType.TWAMP, 1003, 7000, DELAY));
        assertEquals(0, over.computeOverThreshold(EnumTestType.TWAMP, 1005, 7000, DELAY));
        assertEquals(1, over.computeOverThreshold(EnumTestType.ICMPJITTER, 2001, 25000, 10001));
        // An indicator id with no threshold gives 0 however large the value.
        assertEquals(0, over.computeOverThreshold(EnumTestType.TWAMP, 1001, 1.0E9, 10099));
    }

    @Test
    public void overThresholdIsZeroForANegativeValueOrATypeWithoutThresholds() {
        // A negative value gives 0 even under tpl-strict, and ICMPTRACE, whose array is empty,
        // gives 0.
        assertEquals(0, over.computeOverThreshold(EnumTestType.TWAMP, 1003, -1, DELAY));
        assertEquals(0, over.computeOverThreshold(EnumTestType.ICMPTRACE, 3001, 1.0E9, DELAY));
    }
}
