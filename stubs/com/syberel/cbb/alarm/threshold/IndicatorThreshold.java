package com.syberel.cbb.alarm.threshold;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the thresholds of one indicator: levels 1 (critical) to 4 (warning), the compare
 * logic (see AlarmUtils.isOverThreshold) and the alarm switch (0 is off).
 */
@Getter
@Setter
public class IndicatorThreshold {
    private int resourceTypeId;

    private int indicatorId;

    private String compareLogic;

    private int alarmSwitch;

    private Map<Integer, ThresholdValue> values;
}
