package com.huawei.bsp.deploy.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the platform's file helper: plain java.io files.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static FileInputStream getFileInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }
}
