package com.huawei.bsp.remoteservice.exception;

/**
 * Stand-in for the platform's checked service exception.
 */
public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
