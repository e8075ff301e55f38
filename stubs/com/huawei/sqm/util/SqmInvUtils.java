package com.huawei.sqm.util;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SQM inventory client: the same query as CommonInvUtils.
 */
public final class SqmInvUtils {
    private SqmInvUtils() {
    }

    public static List<Map<String, Object>> getGPInvForSQM(String resType, String attrs,
        Map<String, Object> queryParam) {
        return CommonInvUtils.getGPInv(resType, attrs, queryParam);
    }
}
