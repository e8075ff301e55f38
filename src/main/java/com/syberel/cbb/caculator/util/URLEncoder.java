/*
 * Wraps java.net.URLEncoder with UTF-8 and turns an encoding failure into a null result. One
 * overload first converts a map to JSON, so a whole parameter map can travel as one encoded value.
 */
package com.syberel.cbb.caculator.util;

import com.utraffic.cbb.common.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class URLEncoder {
    private static final Logger LOGGER = LoggerFactory.getLogger(URLEncoder.class);

    private static final String UTF_8 = "UTF-8";

    private URLEncoder() {
    }

    /**
     * The map becomes JSON first and the JSON is then form-encoded, for example a space as "+" and
     * a brace as "%7B".
     */
    public static String encodeWithNoException(Map<String, ?> param) {

        String res = null;
        try {
            res = java.net.URLEncoder.encode(JsonUtil.toJson(param), UTF_8);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("URLEncoder encodeWithNoException encode error:");
        }
        // Null here means encoding failed, since the exception is only logged.
        return res;
    }

    public static String encodeWithNoException(String param) {

        String res = null;
        try {
            res = java.net.URLEncoder.encode(param, UTF_8);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("URLEncoder encodeWithNoException encode error:");
        }
        return res;
    }
}
