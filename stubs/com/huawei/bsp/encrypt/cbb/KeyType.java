package com.huawei.bsp.encrypt.cbb;

/**
 * Stand-in for the platform's key types.
 */
public enum KeyType {
    SHARE
}
