package com.huawei.sqm.common;

/**
 * Stand-in for the platform's test types.
 */
public enum EnumTestType {
    TWAMP, ICMPJITTER, ICMPTRACE, Y1564, Y1564FLOW;

    public String getName() {
        return name();
    }
}
