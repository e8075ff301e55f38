package com.huawei.sqm.network.test;

/**
 * Stand-in for the platform's target device types.
 */
public enum EnumTargetDeviceType {
    RAWIP, NODEB, ATOMROUTER
}
