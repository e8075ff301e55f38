package com.syberel.cbb.alarm.threshold;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for one level of an indicator threshold; a null raise value switches the level off.
 */
@Getter
@Setter
public class ThresholdValue {
    private Double raiseValue;
}
