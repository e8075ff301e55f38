package com.huawei.bsp.as.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the platform's IO helper.
 */
public final class IOUtil {
    private IOUtil() {
    }

    public static void closeIgnoringException(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored, as the name says
        }
    }
}
