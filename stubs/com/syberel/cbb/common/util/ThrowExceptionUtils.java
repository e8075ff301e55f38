package com.syberel.cbb.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * Stand-in for the platform's exception helper.
 */
public final class ThrowExceptionUtils {
    private ThrowExceptionUtils() {
    }

    public static void throwServiceException(String message) throws ServiceException {
        throw new ServiceException(message);
    }
}
