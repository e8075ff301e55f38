package com.huawei.sqm.common;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's test definition; only its extension is read.
 */
@Getter
@Setter
public class Test {
    private TestExt testExt;
}
