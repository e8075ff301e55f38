package com.huawei.sqm.network.test;

import com.huawei.sqm.common.TestExt;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's TWAMP test extension.
 */
@Getter
@Setter
public class TwampTestExt extends TestExt {
    private String targetDeviceIfName;
}
