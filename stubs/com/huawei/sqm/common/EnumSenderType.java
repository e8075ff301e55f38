package com.huawei.sqm.common;

/**
 * Stand-in for the platform's test sender types: a periodic test, or one run on demand.
 */
public enum EnumSenderType {
    PERIODIC, ONDEMAND
}
