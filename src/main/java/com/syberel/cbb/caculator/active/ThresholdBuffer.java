/*
 * Contract for looking up a test's indicator thresholds by test type and ID.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;

public interface ThresholdBuffer {
    IndicatorThreshold[] getThresholdFromBuff(EnumTestType testType, Long testId);
}
