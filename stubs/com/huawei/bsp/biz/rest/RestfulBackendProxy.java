package com.huawei.bsp.biz.rest;

import com.huawei.bsp.roa.util.restclient.Restful;

/**
 * Stand-in for the platform's backend REST proxy: hands out the HTTP client.
 */
public final class RestfulBackendProxy {
    private static final Restful RESTFUL = new Restful();

    private RestfulBackendProxy() {
    }

    public static Restful getRestful() {
        return RESTFUL;
    }
}
