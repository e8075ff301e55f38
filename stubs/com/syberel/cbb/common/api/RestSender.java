package com.syberel.cbb.common.api;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stand-in for the platform's REST sender: GET with query parameters and POST of a JSON body,
 * through the HTTP client.
 */
public final class RestSender {
    private RestSender() {
    }

    public static String get(String url, Map<String, Object> params) throws ServiceException {
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        try {
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    query.add(URLEncoder.encode(param.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new ServiceException("cannot encode the parameters of " + url, e);
        }
        return RestfulBackendProxy.getRestful().get(url + query, new RestfulParametes()).getResponseContent();
    }

    public static <T> T get(String url, Map<String, Object> params, Class<T> type) throws ServiceException {
        return JsonUtil.fromJson(get(url, params), type);
    }

    public static String post(String url, Object body) throws ServiceException {
        RestfulParametes parametes = new RestfulParametes();
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        parametes.setRawData(JsonUtil.toJson(body));
        return RestfulBackendProxy.getRestful().post(url, parametes).getResponseContent();
    }
}
