/*
 * Maps test IDs to session IDs and caches them in one map shared by all threads. On a miss, it
 * queries the TwampTest inventory by test_id. When no row comes back, or the source device type
 * starts with "NEU", the session ID is the test ID as text. Otherwise it is the row's sessionId,
 * or "" if that is absent.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.sqm.util.CommonInvUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务sessionID缓存
 * 
 *
 */
public enum TestSessionIdCache {
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(TestSessionIdCache.class);

    // 最大缓存数量
    private static final int NUM_100000 = 100000;

    private final ConcurrentMap<Long, String> testId2SessionIdCache = new ConcurrentHashMap<>(1);

    /**
     * 获取任务的sessionID
     * 
     *
     */
    public String getTestSessionId(long testId) {
        // Once the map holds more than 100000 entries, it is emptied completely, not trimmed.
        if (testId2SessionIdCache.size() > NUM_100000) {
            testId2SessionIdCache.clear();
        }
        if (testId2SessionIdCache.containsKey(testId)) {
            return testId2SessionIdCache.get(testId);
        }
        String attrs = "test_id,sessionId,srcDeviceType";
        Map<String, Object> queryParam = new HashMap<>(1);
        queryParam.put("test_id", testId);
        List<Map<String, Object>> invs = CommonInvUtils.getGPInv("TwampTest", attrs, queryParam);
        // With no rows found, test 42 caches "42".
        String testSessionId = CollectionUtils.isEmpty(invs)
            || isProbe(Objects.toString(invs.get(0).get("srcDeviceType"), "")) ? Objects.toString(testId)
            : Objects.toString(invs.get(0).get("sessionId"), "");
        // putIfAbsent followed by get means that callers racing on the same ID all return the
        // first stored value.
        testId2SessionIdCache.putIfAbsent(testId, testSessionId);
        return testId2SessionIdCache.get(testId);
    }

    /**
     * 
     * 判断源设备类型是否为探针
     *
     * @param srcDeviceType 源设备类型
     * @return flag
     */
    private boolean isProbe(String srcDeviceType) {
        return !Objects.isNull(srcDeviceType) && srcDeviceType.toUpperCase(Locale.US).startsWith("NEU");
    }
}
