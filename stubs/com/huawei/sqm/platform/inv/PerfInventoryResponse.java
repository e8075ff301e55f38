package com.huawei.sqm.platform.inv;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's inventory answer: rows of attributes keyed by resource id.
 */
@Getter
@Setter
public class PerfInventoryResponse {
    private Map<String, Map<String, String>> data;
}
