/*
 * Reads the alarm static-info JSON for the current system locale and passes its text to AlarmUtils
 * for registration, returning the result of that call. The path is the application root plus
 * "module/config/active/" and a zh_CN or en_US file name. A read failure logs and returns false
 * without attempting registration.
 */
package com.huawei.cbb.caculator;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.cbb.caculator.active.NQAAlarmProcessor;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NQAAlarmUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(NQAAlarmProcessor.class);

    /**
     * 注册告警静态信息
     */
    public boolean registerAlarmSaticInfo() {
        // 调用接口，进行告警注册
        String home = DefaultEnvUtil.getAppRoot();
        // Adds a trailing slash so the root "/opt/app" becomes "/opt/app/module/config/active/"
        // rather than "/opt/appmodule/...".
        if (!home.endsWith("/")) {
            home += "/";
        }
        home += "module/config/active/";
        // Only the exact locale string "zh_CN" selects the Chinese file; any other locale, such as
        // zh_TW or fr_FR, falls back to en_US.
        if ("zh_CN".equals(SysEnvironment.getLocale().toString())) {
            home += "alarmstaticinfo_zh_CN.json";
        } else {
            home += "alarmstaticinfo_en_US.json";
        }
        String alarmStaticInfo = null;
        try {
            alarmStaticInfo = FileUtils.readFileToString(new File(home), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("read alarmstaticinfo error");
            return false;
        }
        return AlarmUtils.registerAlarmSaticInfo(alarmStaticInfo);
    }

}
