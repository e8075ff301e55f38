/*
 * Returns 1 when one indicator value crosses any raise level of the thresholds buffered for a
 * test, and 0 otherwise, including when the value is negative or the test has no thresholds.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdValue;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class OverThresholdUtil
{
    @Autowired
    private ThresholdBuffer thresholdBuffer;

    /**
     * testId is boxed to a non-null Long here, so the buffer always takes its per-test path, with
     * the global fallback.
     */
    public int computeOverThreshold(EnumTestType testType, long testId, double value, int indicatorId)
    {
        // 指标值为负数，则跳过该指标的阈值计算
        if (value < 0)
        {
            return 0;
        }

        IndicatorThreshold[] thresholds = this.thresholdBuffer.getThresholdFromBuff(testType, testId);
        if (ArrayUtils.isEmpty(thresholds))
        {
            return 0;
        }

        for (IndicatorThreshold threshold : thresholds)
        {
            // Every threshold entry with this id is checked, not just the first, and the first
            // crossing returns at once.
            if (threshold.getIndicatorId() == indicatorId)
            {
                Map<Integer, ThresholdValue> thresholdValues = threshold.getValues();
                for (ThresholdValue thresholdValue : thresholdValues.values())
                {
                    if (thresholdValue.getRaiseValue() == null)
                    {
                        // Levels with no raise value are skipped, so a threshold that has only
                        // clear values never counts as crossed.
                        continue;
                    }
                    if (AlarmUtils.isOverThreshold(threshold.getCompareLogic(),
                        value,
                        thresholdValue.getRaiseValue()))
                    {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }
}
