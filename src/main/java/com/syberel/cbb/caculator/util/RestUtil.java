/*
 * Issues a GET through RestfulProxy with a JSON content type and optional JSON body. It turns a
 * successful reply into the requested type with Jackson type information. Failures are reported as
 * null, so callers must check the result.
 */
package com.syberel.cbb.caculator.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.util.JsonUtil;
import com.utraffic.cbb.common.resthelper.RestfulProxy;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestUtil
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RestUtil.class);

    private RestUtil()
    {
    }

    /**
     * query data from url
     * @param url url
     * @param param param
     * @param resType resType must not be null
     * @return Object of resType on success, null on fail
     * @param <T> final type
     */
    public static <T> T queryDataFromUrl(String url, Map<String, String> param, TypeReference<T> resType) {
        LOGGER.warn("start queryTwampTestPortInfo url : {}", url);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        // The parameters are sent as a JSON raw body only when the map is non-null and non-empty;
        // otherwise no body is set.
        if (MapUtils.isNotEmpty(param)) {
            restfulParametes.setRawData(JsonUtil.toJson(param));
        }
        try {
            RestfulResponse response = RestfulProxy.get(url, restfulParametes);
            LOGGER.warn("response status: {}", response.getStatus());
            // Only status 200 with non-null content is parsed. Every other status falls through to
            // null, as does a ServiceException.
            if (response.getStatus() == 200 && Objects.nonNull(response.getResponseContent())) {
                return JsonUtil.fromJson(response.getResponseContent(), resType);
            }
        } catch (ServiceException e) {
            LOGGER.error("queryTwampTestPortInfo Exception", e);
        }
        return null;
    }
}
