package com.huawei.sqm.network.result;

/**
 * Stand-in for the platform's trace probe message types; results report its ordinal.
 */
public enum EnumMsgType {
    REQUEST, REPLY, TIMEOUT, UNKNOWN, NODE, NEIGHBOR
}
