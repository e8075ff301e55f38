package com.huawei.bsp.deploy.util;

/**
 * Stand-in for the platform's deployment environment: the app root and the OSS root come from the
 * system properties app.root and oss.root.
 */
public final class DefaultEnvUtil {
    private DefaultEnvUtil() {
    }

    public static String getAppRoot() {
        return System.getProperty("app.root");
    }

    public static String getOssRoot() {
        return System.getProperty("oss.root");
    }
}
