package com.huawei.sqm.network.result;

/**
 * Stand-in for the platform's trace address types; results report its ordinal.
 */
public enum EnumAddressType {
    UNKNOWN, IPV4, IPV6, IPV6Z, DNS
}
