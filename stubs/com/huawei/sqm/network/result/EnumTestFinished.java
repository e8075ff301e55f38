package com.huawei.sqm.network.result;

/**
 * Stand-in for the platform's test finished flag (0 running, 1 finished); results report its ordinal.
 */
public enum EnumTestFinished {
    NO, YES
}
