package com.syberel.cbb.alarm;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the alarm service's client, over REST: POST /alarm/staticinfo, POST /alarm/notify
 * and GET /alarm/uncleared.
 */
public final class AlarmUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmUtils.class);

    private static final String INDICATOR = "indicator=";

    private AlarmUtils() {
    }

    public static boolean registerAlarmSaticInfo(String staticInfo) {
        try {
            RestSender.post("/alarm/staticinfo", JsonUtil.fromJson(staticInfo, Object.class));
            return true;
        } catch (ServiceException e) {
            LOGGER.error("register alarm static info failed", e);
            return false;
        }
    }

    public static void notifyAlarm(AlarmRequest alarm) throws ServiceException {
        RestSender.post("/alarm/notify", alarm);
    }

    /**
     * The uncleared alarms whose id is one of the given ids.
     */
    public static List<AlarmResponse> getUnclearedAlarms(List<Integer> alarmIds) throws ServiceException {
        AlarmResponse[] alarms = RestSender.get("/alarm/uncleared", null, AlarmResponse[].class);
        List<AlarmResponse> kept = new ArrayList<>();
        if (alarms != null) {
            for (AlarmResponse alarm : alarms) {
                if (alarmIds.contains(alarm.getAlarmId())) {
                    kept.add(alarm);
                }
            }
        }
        return kept;
    }

    /**
     * The indicator that userData names as "indicator=...", or null.
     */
    public static String getIndicator(AlarmResponse alarm) {
        if (alarm.getUserData() == null) {
            return null;
        }
        for (String part : alarm.getUserData().split(",")) {
            if (part.startsWith(INDICATOR)) {
                return part.substring(INDICATOR.length());
            }
        }
        return null;
    }

    /**
     * Compares value with the threshold by the compare logic ">", ">=", "<" or "<=".
     */
    public static boolean isOverThreshold(String compareLogic, double value, double threshold) {
        switch (compareLogic) {
            case ">":
                return value > threshold;
            case ">=":
                return value >= threshold;
            case "<":
                return value < threshold;
            case "<=":
                return value <= threshold;
            default:
                LOGGER.error("unknown compare logic {}", compareLogic);
                return false;
        }
    }
}
