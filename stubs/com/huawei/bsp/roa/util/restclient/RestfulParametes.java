package com.huawei.bsp.roa.util.restclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's REST request parameters: headers and a raw body.
 */
public class RestfulParametes {
    private final Map<String, String> httpContextHeaders = new LinkedHashMap<>();

    private String rawData;

    public void putHttpContextHeader(String name, String value) {
        httpContextHeaders.put(name, value);
    }

    public Map<String, String> getHttpContextHeaders() {
        return httpContextHeaders;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
