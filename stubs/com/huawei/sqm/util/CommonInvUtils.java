package com.huawei.sqm.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the inventory service's client, over REST: the rows of GET /gpinv/&lt;resType&gt;
 * whose attributes hold one of the queried values (a collection or one value), with only the asked
 * attributes. A failed query gives no rows.
 */
public final class CommonInvUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonInvUtils.class);

    private CommonInvUtils() {
    }

    public static List<Map<String, Object>> getGPInv(String resType, String attrs, Map<String, Object> queryParam) {
        Map<String, Object>[] rows;
        try {
            rows = RestSender.get("/gpinv/" + resType, null, Map[].class);
        } catch (ServiceException e) {
            LOGGER.error("query inventory {} failed", resType, e);
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows == null ? new Map[0] : rows) {
            if (matches(row, queryParam)) {
                Map<String, Object> picked = new HashMap<>();
                for (String attr : attrs.split(",")) {
                    if (row.containsKey(attr)) {
                        picked.put(attr, row.get(attr));
                    }
                }
                result.add(picked);
            }
        }
        return result;
    }

    private static boolean matches(Map<String, Object> row, Map<String, Object> queryParam) {
        for (Map.Entry<String, Object> query : queryParam.entrySet()) {
            Collection<?> values = query.getValue() instanceof Collection ? (Collection<?>) query.getValue()
                : Collections.singleton(query.getValue());
            String actual = String.valueOf(row.get(query.getKey()));
            if (values.stream().noneMatch(value -> String.valueOf(value).equals(actual))) {
                return false;
            }
        }
        return true;
    }
}
