package com.huawei.sqm.common;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's base test result.
 */
@Getter
@Setter
public class TestResult {
    private EnumTestType testType;

    private long testId;

    private long testTime;

    private long reportTime;
}
