package com.syberel.cbb.alarm.threshold;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.common.api.RestSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the threshold service's client, over REST: the global thresholds of an inventory
 * type at /threshold/&lt;invType&gt;, a template's at /threshold/&lt;testType&gt;/&lt;templateId&gt;. A
 * failed query gives no thresholds.
 */
public final class ThresholdUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThresholdUtil.class);

    private ThresholdUtil() {
    }

    public static IndicatorThreshold[] getThresholds(Integer resType) {
        return query("/threshold/" + resType);
    }

    public static IndicatorThreshold[] getTestThresholds(EnumTestType testType, String templateId) {
        return query("/threshold/" + testType.name() + "/" + templateId);
    }

    private static IndicatorThreshold[] query(String url) {
        try {
            return RestSender.get(url, null, IndicatorThreshold[].class);
        } catch (ServiceException e) {
            LOGGER.error("query thresholds {} failed", url, e);
            return new IndicatorThreshold[0];
        }
    }
}
