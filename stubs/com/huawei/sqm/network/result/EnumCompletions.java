package com.huawei.sqm.network.result;

/**
 * Stand-in for the platform's result completeness; results report its ordinal.
 */
public enum EnumCompletions {
    COMPLETE, INCOMPLETE
}
