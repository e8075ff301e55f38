/*
 * Caches test definitions fetched over REST, with a separate Guava cache for each test type. Each
 * entry pairs the test with a 64-bit alarm flag. Each indicator ID owns a 4-bit field in the flag,
 * and bit n-1 of that field marks alarm level n. Every public method goes through getTestInfo,
 * which creates a type's cache on first use. When a test cannot be loaded, getTestInfo yields
 * null: getTest then returns null, getAlarmLevel returns -1 and the flag setters do nothing.
 */
package com.syberel.cbb.caculator.active;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Test;
import com.syberel.cbb.caculator.model.SimpleTest;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum TestCache {
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(TestCache.class);

    // 缓存过期时间
    private static final int NUM_30 = 30;

    // 最大缓存数量
    private static final int NUM_10000 = 10000;

    /**
     * Mask for one indicator's 4-bit field. It is a long so that shifts of up to 60 bits stay
     * inside the 64-bit flag, which gives room for indicator IDs 0 to 15.
     */
    private static final long NUM_0XF = 0xF;

    private static final int NUM_FOUR = 4;

    /**
     * Keyed by test type, so the same test ID under two types gets two separate entries.
     */
    private final ConcurrentMap<EnumTestType, LoadingCache<Long, TestInfo>> testCache = new ConcurrentHashMap<>();

    /**
     * 获取任务详情
     */
    public SimpleTest getTest(EnumTestType type, long testId) {
        TestInfo testInfo = getTestInfo(type, testId);
        if (Objects.isNull(testInfo)) {
            return null;
        }
        return testInfo.getTest();
    }

    private TestInfo getTestInfo(EnumTestType type, long testId) {
        LoadingCache<Long, TestInfo> cache = testCache.get(type);
        if (Objects.isNull(cache)) {
            // The cache holds at most 10000 tests per type, and an entry is dropped after 30
            // minutes without access. Each removal is logged.
            cache = CacheBuilder.newBuilder()
                .maximumSize(NUM_10000)
                .expireAfterAccess(NUM_30, TimeUnit.MINUTES)
                .removalListener(
                    paramRemovalNotification -> LOGGER.info("remove cache {} {}", type.getName(),
                        paramRemovalNotification.getKey())).build(new LongTestInfoCacheLoader(type));

            // If two threads build a cache for the same type at once, only the first one is
            // stored, and both threads then use it.
            LoadingCache<Long, TestInfo> preCache = testCache.putIfAbsent(type, cache);
            if (preCache != null) {
                cache = preCache;
            }
        }

        try {
            // When the loader returns null, Guava throws InvalidCacheLoadException. That is caught
            // here, and the method returns null.
            return cache.get(testId);
        } catch (CacheLoader.InvalidCacheLoadException | ExecutionException e) {
            LOGGER.error("can not get test {} {} caused by {}", type, testId, e.getMessage());
            return null;
        }

    }

    /**
     * 清除所有任务的告警标志
     */
    public void clearAlarmFlag() {
        for (Map.Entry<EnumTestType, LoadingCache<Long, TestInfo>> entry : testCache.entrySet()) {
            LoadingCache<Long, TestInfo> cache = entry.getValue();
            // Only tests already cached are reset. cache.get returns the stored entry, or loads it
            // again if it expired in between.
            for (long id : cache.asMap().keySet()) {
                TestInfo info = null;
                try {
                    info = cache.get(id);
                } catch (ExecutionException e) {
                    LOGGER.error("can not get test {} {}", entry.getKey(), id, e);
                    continue;
                }
                if (info != null) {
                    info.alarmFlag = 0x00;
                }
            }
        }
    }

    /**
     * 清除任务某一个指标ID的告警标志
     */
    public void clearAlarmFlag(EnumTestType type, long testId, int indicatorId) {
        TestInfo testInfo = getTestInfo(type, testId);
        if (Objects.isNull(testInfo)) {
            return;
        }
        // For indicatorId 2 the mask is ~(0xF << 8) = ~0xF00, which clears bits 8 to 11 and leaves
        // the other indicators untouched.
        long clear = ~(NUM_0XF << (indicatorId * NUM_FOUR));
        testInfo.setAlarmFlag(testInfo.getAlarmFlag() == 0x00 ? 0x00 : testInfo.getAlarmFlag() & clear);
    }

    /**
     * 设置任务某一个指标ID的告警标志
     */
    public void setAlarmFlag(EnumTestType type, long testId, int indicatorId, int alarmLelve) {
        TestInfo testInfo = getTestInfo(type, testId);
        if (Objects.isNull(testInfo)) {
            return;
        }
        int minLevel = 1;
        clearAlarmFlag(type, testId, indicatorId);
        // For indicatorId 2 and level 3: alarm = (1 << 2) << 8 = 0x400. Levels 1 to 4 fit inside
        // the indicator's field.
        long alarm = (1L << (alarmLelve - minLevel)) << (indicatorId * NUM_FOUR);
        // The call above has already zeroed this indicator's field, so XOR here only sets the
        // level bit.
        testInfo.setAlarmFlag(testInfo.getAlarmFlag() == 0x00 ? alarm : testInfo.getAlarmFlag() ^ alarm);
    }

    /**
     * 获取当前的告警等级
     * 
     * @param type 任务/资源类型
     * @param testId testId
     * @param indicatorId 指标ID
     * @return 当前启用的告警等级
     */
    public int getAlarmLevel(EnumTestType type, long testId, int indicatorId) {
        TestInfo testInfo = getTestInfo(type, testId);
        if (Objects.isNull(testInfo)) {
            return -1;
        }
        int indicatorMoveBits = indicatorId * NUM_FOUR;
        // This isolates the indicator's field and shifts it down to bits 0 to 3. The loop then
        // returns the lowest set level: for 0x400 and indicatorId 2, alarm is 0x4, so the result
        // is 3.
        long alarm = (testInfo.getAlarmFlag() & (NUM_0XF << indicatorMoveBits)) >> indicatorMoveBits;

        for (int i = 1; i <= NUM_FOUR; i++) {
            if ((alarm & (1 << (i - 1))) != 0) {
                return i;
            }
        }

        return -1;
    }

    private static class LongTestInfoCacheLoader extends CacheLoader<Long, TestInfo> {

        private final EnumTestType testType;

        LongTestInfoCacheLoader(EnumTestType testType) {
            this.testType = testType;
        }

        @Override
        public TestInfo load(Long id) throws ServiceException {
            LOGGER.info("begin cache {} {}", testType, id);
            // The thread's context class loader is switched for the REST call and restored in
            // finally, even when the call throws.
            ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
            // use this class's classloader while calling the REST service
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            try {
                String json = RestSender.get("/rest/svc/sqm_network/v1/testmgr/tests/" + testType.name() + "/" + id,
                    null);

                SimpleTest t = JsonUtil.fromJson(json, SimpleTest.class);
                if (t == null) {
                    LOGGER.error("cannot find {} {}", testType.getName(), id);
                    return null;
                }

                // ONDEMAND tests parse the same JSON a second time as a full Test, only to copy
                // its result processor URLs into the SimpleTest.
                if (t.getSenderType() == EnumSenderType.ONDEMAND) {
                    Test test = JsonUtil.fromJson(json, Test.class);
                    t.setResultProcessorUrls(test.getTestExt().getResultProcessorUrlArray());
                }

                LOGGER.info("end cache {} {}", testType.getName(), id);
                return new TestInfo(t);
            } catch (ServiceException e) {
                LOGGER.error("getTest error", e);
            } finally {
                Thread.currentThread().setContextClassLoader(oldClassLoader);
            }
            return null;
        }

    }

    private static class TestInfo {
        private final SimpleTest test;

        /**
         * The field is volatile, so a flag written by one thread is seen by readers on other
         * threads.
         */
        private volatile long alarmFlag;

        public SimpleTest getTest() {
            return test;
        }

        public long getAlarmFlag() {
            return alarmFlag;
        }

        public void setAlarmFlag(long alarmFlag) {
            this.alarmFlag = alarmFlag;
        }

        TestInfo(SimpleTest test) {
            this.test = test;
        }
    }
}
