/*
 * Loads two configuration files from a folder under the application root once, after construction,
 * and exposes what they hold as concurrent maps. resourcemap.json gives each resource type name a
 * numeric type and a table of indicator names to ids; the name-to-number pair goes into
 * resTypeMap, and the inverted id-to-name table goes into indicatorMap under the numeric type. A
 * locale-chosen properties file fills indicatorMsgMap. setConfigFolderPath must run before ini,
 * and the getters hand out the live maps themselves.
 */
package com.syberel.cbb.caculator;

import com.huawei.baize.resource.properties.PropertiesUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceInfoMapper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceInfoMapper.class);

    /**
     * Keyed by the numeric type from the JSON; each inner map goes from indicator id to indicator
     * name.
     */
    private final ConcurrentMap<Integer, ConcurrentMap<Integer, String>> indicatorMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Integer> resTypeMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, String> indicatorMsgMap = new ConcurrentHashMap<>();
    /**
     * Appended right after the root's trailing slash, and file names are appended to it with no
     * separator, so it needs its own trailing slash: root "/opt/app" plus "conf/" gives
     * "/opt/app/conf/resourcemap.json".
     */
    private String configFolderPath;

    @PostConstruct
    public void ini()
    {
        String home = DefaultEnvUtil.getAppRoot();
        if (!home.endsWith("/"))
        {
            home = home + "/";
        }
        home = home + configFolderPath;
        // A read failure in either loader is only logged, so startup goes on with that map left
        // empty.
        loadResInfo(home);
        loadIndicatorMsg(home);
    }

    private void loadResInfo(String path)
    {
        try
        {
            String json = FileUtils.readFileToString(new File(path + "resourcemap.json"), StandardCharsets.UTF_8);
            ResInfo[] resInfos = JsonUtil.fromJson(json, ResInfo[].class);
            for (ResInfo resInfo : resInfos)
            {
                resTypeMap.put(resInfo.getResType(), resInfo.getInvType());
                // Inverts the JSON table, so {"delay": 10001} becomes {10001: "delay"}; two names
                // sharing one id make toConcurrentMap throw IllegalStateException.
                ConcurrentMap<Integer, String> m = resInfo.getIndicators().entrySet()
                    .stream()
                    .collect(Collectors.toConcurrentMap(Map.Entry::getValue, Map.Entry::getKey));
                // A later entry with the same numeric type replaces the earlier inner map, just as
                // a repeated type name replaces its resTypeMap entry.
                indicatorMap.put(resInfo.getInvType(), m);
            }
        }
        catch (IOException e)
        {
            LOGGER.error("loadResInfo error", e);
        }
    }

    private void loadIndicatorMsg(String path)
    {
        String fileName = "Indicator.en_US.properties";
        // Only a locale that prints exactly as "zh_CN" picks the Chinese file; every other locale
        // uses the en_US one.
        if (SysEnvironment.getLocale().toString().equals("zh_CN"))
        {
            fileName = "Indicator.zh_CN.properties";
        }

        try
        {
            Properties properties = PropertiesUtils.load(Paths.get(path + fileName));
            for (Map.Entry<Object, Object> entry : properties.entrySet())
            {
                indicatorMsgMap.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        catch (IOException e)
        {
            LOGGER.error("ini indicatorMsgMap error", e);
        }
    }

    public ConcurrentMap<Integer, ConcurrentMap<Integer, String>> getIndicatorMap()
    {
        return indicatorMap;
    }

    public ConcurrentMap<String, Integer> getResTypeMap()
    {
        return resTypeMap;
    }

    public ConcurrentMap<String, String> getIndicatorMsgMap()
    {
        return indicatorMsgMap;
    }

    public void setConfigFolderPath(String configFolderPath)
    {
        this.configFolderPath = configFolderPath;
    }

    /**
     * Binding target for one element of the resourcemap.json array; indicators starts as an empty
     * map when no setter supplies one.
     */
    private static class ResInfo
    {
        private String resType;

        private int invType;

        private Map<String, Integer> indicators = new HashMap<>();

        public String getResType()
        {
            return resType;
        }

        public int getInvType()
        {
            return invType;
        }

        public Map<String, Integer> getIndicators()
        {
            return indicators;
        }

        public void setResType(String resType)
        {
            this.resType = resType;
        }

        public void setInvType(int invType)
        {
            this.invType = invType;
        }

        public void setIndicators(Map<String, Integer> indicators)
        {
            this.indicators = indicators;
        }
    }
}
