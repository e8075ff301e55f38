package com.huawei.sqm.network.result;

/**
 * Stand-in for the platform's result states; results report its ordinal.
 */
public enum EnumResultState {
    SUCCESS, FAILED
}
