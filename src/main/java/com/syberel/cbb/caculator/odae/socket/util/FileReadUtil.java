/*
 * Loads one properties file when the object is built and answers string or integer lookups from
 * it. When a key is missing or empty, the lookup returns the default the caller passed. The load
 * and each lookup synchronize on the instance. If the file cannot be read, an empty property set
 * is kept, so every later lookup returns its default instead of failing.
 */
package com.syberel.cbb.caculator.odae.socket.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileReadUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileReadUtil.class);
    private Properties confProp;

    /**
     * Only the constructor calls the load, so every instance reads its file exactly once.
     */
    public FileReadUtil(String strFilePath) {
        LOGGER.info("load config file path is {}", strFilePath);
        loadConfigPropByName(strFilePath);
    }

    /**
     * 初始化配置项
     *
     * @param filePath 配置文件的名字 path
     */
    @SuppressWarnings("squid:S2095")
    private void loadConfigPropByName(String filePath) {
        synchronized (this) {
            // The null check means a repeated call keeps the values that are already loaded and
            // does not read the file again.
            if (null == confProp) {
                confProp = new Properties();
                try (InputStream in = Files.newInputStream(Paths.get(filePath))) {
                    confProp.load(in);
                } catch (IOException e) {
                    // The exception is not rethrown, so confProp stays an empty Properties rather
                    // than null, and the getters fall back to their defaults.
                    LOGGER.error("failed to read");
                }
            }
        }
    }

    /**
     * 获取一个指定的key值，若获取不到返回default
     *
     * @param key          参数
     * @param defaultValue 默认值
     * @return String
     */
    public String getCfgValue(String key, String defaultValue) {
        String cfgValue;
        synchronized (this) {
            cfgValue = confProp.getProperty(key);
        }
        // A key that is present with an empty value, for example "SSL_CERT_PATH=", is treated the
        // same as a missing key and returns defaultValue.
        if (StringUtils.isEmpty(cfgValue)) {
            LOGGER.warn("{} is null or empty. maybe it is not configured.", key);
            return defaultValue;
        }
        LOGGER.warn("the key is {} value is{} ", key, cfgValue);
        return cfgValue;
    }




    /**
     * 获取一个指定key值，若获取不到返回默认值
     *
     * @param key          参数
     * @param defaultValue 默认值
     * @return Integer
     */
    public Integer getCfgValue(String key, Integer defaultValue) {
        String cfgValue;
        synchronized (this) {
            cfgValue = confProp.getProperty(key);
        }
        if (StringUtils.isEmpty(cfgValue)) {
            LOGGER.warn("{} is null or empty. maybe it is not configured.", key);
            return defaultValue;
        }
        LOGGER.warn("the key is {} value is {}", key, cfgValue);
        // Any value that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException to the caller; in that case the default is not used.
        return Integer.valueOf(cfgValue);
    }
}
