package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the platform's REST client: real HTTP. A relative URL is resolved against the
 * system property rest.url; an absolute one is used as given. A failed call or a status other than
 * 2xx is a ServiceException.
 */
public class Restful {
    private static final int STATUS_CLASS = 100;

    private static final int SUCCESS_CLASS = 2;

    public RestfulResponse get(String url, RestfulParametes parametes) throws ServiceException {
        return send("GET", url, parametes);
    }

    public RestfulResponse post(String url, RestfulParametes parametes) throws ServiceException {
        return send("POST", url, parametes);
    }

    private RestfulResponse send(String method, String url, RestfulParametes parametes) throws ServiceException {
        String target = url.matches("^https?://.*") ? url : System.getProperty("rest.url") + url;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : parametes.getHttpContextHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // HttpURLConnection turns a GET with a body into a POST, so only a POST carries one.
            if ("POST".equals(method) && parametes.getRawData() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(parametes.getRawData().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status / STATUS_CLASS == SUCCESS_CLASS ? connection.getInputStream()
                : connection.getErrorStream();
            String body = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            if (status / STATUS_CLASS != SUCCESS_CLASS) {
                throw new ServiceException(method + " " + target + " answered " + status);
            }
            return new RestfulResponse(status, body);
        } catch (IOException e) {
            throw new ServiceException(method + " " + target + " failed", e);
        }
    }
}
