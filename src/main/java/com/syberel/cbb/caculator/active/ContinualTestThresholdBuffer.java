/*
 * Caches alarm thresholds per test type: one global array per type, and per type a map from test
 * id to thresholds, built from a template-to-tests assignment fetched over REST. A one-thread
 * timer refreshes both for every type name held in ResourceInfoMapper's resTypeMap.
 * getThresholdFromBuff serves lookups and refreshes the per-test map on a miss. Each refresh
 * replaces a type's entry whole, so a reader gets either the old or the new array or map.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdUtil;
import com.syberel.cbb.caculator.ResourceInfoMapper;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ContinualTestThresholdBuffer implements ThresholdBuffer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ContinualTestThresholdBuffer.class);

    /**
     * Written only with non-empty arrays, so a type keeps its last non-empty global thresholds
     * when a later fetch comes back empty.
     */
    private final ConcurrentMap<EnumTestType, IndicatorThreshold[]> globalThresholdMap = new ConcurrentHashMap<>();

    /**
     * The inner map is rebuilt and swapped in on each refresh, so tests no longer listed by the
     * server drop out.
     */
    private final ConcurrentMap<EnumTestType, ConcurrentMap<Long, IndicatorThreshold[]>> testThresholdMap = new ConcurrentHashMap<>();

    @Autowired
    private ResourceInfoMapper testInfoMapper;

    @PostConstruct
    public void ini()
    {
        // 每分钟刷新一次全局阈值和个例阈值
        ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1, "ContinualTestThresholdBuffer Timer");
        // The zero initial delay loads at once. Fixed delay starts the next run one minute after
        // the previous one ends, so slow REST calls never overlap. A run that throws is logged,
        // so the executor still runs the next one.
        timer.scheduleWithFixedDelay(() -> {
            try
            {
                for (String testType : testInfoMapper.getResTypeMap().keySet())
                {
                    // valueOf needs each type name from the mapper to equal an EnumTestType
                    // constant; otherwise it throws, and the catch below ends this run with the
                    // remaining types skipped. Global thresholds refresh first because the
                    // per-test refresh falls back to them.
                    refreshGlobalThresholds(EnumTestType.valueOf(testType));
                    refreshTestThresholds(EnumTestType.valueOf(testType));
                }
            }
            catch (RuntimeException e)
            {
                LOGGER.error("refresh thresholds error", e);
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    @Override
    public IndicatorThreshold[] getThresholdFromBuff(EnumTestType testType, Long testId)
    {
        // 先判断有没有这个类型 拨测不做任何判断
        if (!this.testInfoMapper.getResTypeMap().containsKey(testType.name()))
        {
            // An unknown type gets an empty array, not null.
            return new IndicatorThreshold[0];
        }

        // 全局阈值
        if (testId == null)
        {
            // Can be null until a refresh has stored a non-empty global array for this type.
            return this.globalThresholdMap.get(testType);
        }

        // 个例阈值，有则返回个例，无则返回全局
        IndicatorThreshold[] thresholds = getThreshold(testType, testId);
        if (ArrayUtils.isEmpty(thresholds))
        {
            // This runs a REST call on the caller's thread, and it happens on every lookup of a
            // test id that the server does not list under any template.
            refreshTestThresholds(testType);
        }

        thresholds = getThreshold(testType, testId);
        if (!ArrayUtils.isEmpty(thresholds))
        {
            return thresholds;
        }
        // The same fallback as the null-testId case, so it can also be null.
        return this.globalThresholdMap.get(testType);
    }

    private IndicatorThreshold[] getThreshold(EnumTestType testType, Long testId)
    {
        ConcurrentMap<Long, IndicatorThreshold[]> thresholdMap = this.testThresholdMap.get(testType);
        if (thresholdMap != null)
        {
            IndicatorThreshold[] indicatorThresholds = thresholdMap.get(testId);
            if (indicatorThresholds != null)
            {
                return indicatorThresholds;
            }
        }
        return new IndicatorThreshold[0];
    }

    private void refreshGlobalThresholds(EnumTestType testType)
    {
        Integer resType = this.testInfoMapper.getResTypeMap().get(testType.name());
        if (resType == null)
        {
            // In the timer loop the name comes from the same map, so this is reached only if the
            // map loses the entry in between.
            LOGGER.error("{} has no threshold", testType);
            return;
        }

        IndicatorThreshold[] thresholds = ThresholdUtil.getThresholds(resType);

        // An empty result leaves the previous global thresholds in place.
        if (!ArrayUtils.isEmpty(thresholds))
        {
            this.globalThresholdMap.put(testType, thresholds);
        }
    }

    private void refreshTestThresholds(EnumTestType testType)
    {
        // 方案ID为键 testId数组为值的map 拨测结果对象只有testid，这里需要testid和阈值id的对应关系
        Map<String, List<Long>> thresholdTestsMap = getThresholdTestsMap(testType);

        if (thresholdTestsMap == null)
        {
            // A null map means the REST call failed, so the existing per-test map stays untouched.
            return;
        }

        ConcurrentMap<Long, IndicatorThreshold[]> thresholdMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, List<Long>> entry : thresholdTestsMap.entrySet())
        {
            String thresholdTemplateId = entry.getKey();

            if (thresholdTemplateId == null)
            {
                continue;
            }

            // 根据阈值ID获取阈值模板，如果没有则使用全局模板。
            IndicatorThreshold[] thresholds = null;
            // Tests listed under this key skip the template fetch and take the global array.
            final String globalThreshold = "GlobalThreshold";
            if (!globalThreshold.equals(thresholdTemplateId))
            {
                thresholds = ThresholdUtil.getTestThresholds(testType, thresholdTemplateId);
            }
            // A template that is missing or empty falls back to the global array, so template "T1"
            // with no thresholds gives its tests the global thresholds.
            if (ArrayUtils.isEmpty(thresholds))
            {
                thresholds = this.globalThresholdMap.get(testType);
            }
            if (ArrayUtils.isEmpty(thresholds))
            {
                // With neither template nor global thresholds, these tests get no entry, and their
                // lookups fall back to global and set off another refresh.
                continue;
            }

            // 给该方案下的拨测例设置阈值模板
            for (Long testId : entry.getValue())
            {
                // All tests under one template share the same array instance.
                thresholdMap.put(testId, thresholds);
            }
        }
        this.testThresholdMap.put(testType, thresholdMap);
    }

    private Map<String, List<Long>> getThresholdTestsMap(EnumTestType testType)
    {
        try
        {
            String json = RestSender.get("/rest/svc/sqm_network/v1/testmgr/thresholdTestsMap/" + testType, null);
            // The pattern with the four classes asks for the parsed shape Map<String, List<Long>>,
            // with template id keys and lists of test ids.
            return (Map<String, List<Long>>)JsonUtil.fromJson(json,
                "{0}<{1},{2}<{3}>>",
                Map.class,
                String.class,
                List.class,
                Long.class);
        }
        catch (ServiceException e)
        {
            // The exception is logged without its stack trace, and null tells the caller to keep
            // its current map.
            LOGGER.error("get threshold error ServiceException");
            return null;
        }
    }
}
