package com.huawei.bsp.log;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's log factory: one slf4j logger per class.
 */
public final class OssLogFactory {
    private OssLogFactory() {
    }

    public static OssLog getLog(Class<?> clazz) {
        return new OssLog(LoggerFactory.getLogger(clazz));
    }
}
