package com.utraffic.cbb.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's JSON helper, over Jackson. Unknown properties are ignored; text that
 * cannot be read or written gives null.
 */
public final class JsonUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtil.class);

    private static final ObjectMapper MAPPER =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            LOGGER.error("cannot write json of {}", value.getClass().getName(), e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return read(json, MAPPER.constructType(type));
    }

    /**
     * Reads a generic type written as a pattern over the given classes: "{0}<{1},{2}<{3}>>" with
     * Map, String, List, Long is Map&lt;String, List&lt;Long&gt;&gt;.
     */
    public static Object fromJson(String json, String typePattern, Class<?>... classes) {
        return read(json, parseType(typePattern, new int[] {0}, classes));
    }

    private static <T> T read(String json, JavaType type) {
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            LOGGER.error("cannot read json as {}", type, e);
            return null;
        }
    }

    private static JavaType parseType(String pattern, int[] pos, Class<?>[] classes) {
        int close = pattern.indexOf('}', pos[0]);
        Class<?> raw = classes[Integer.parseInt(pattern.substring(pos[0] + 1, close))];
        pos[0] = close + 1;
        TypeFactory types = MAPPER.getTypeFactory();
        if (pos[0] >= pattern.length() || pattern.charAt(pos[0]) != '<') {
            return types.constructType(raw);
        }
        List<JavaType> parameters = new ArrayList<>();
        do {
            // skips the '<' or ',' before each parameter
            pos[0]++;
            parameters.add(parseType(pattern, pos, classes));
        } while (pattern.charAt(pos[0]) == ',');
        // skips the closing '>'
        pos[0]++;
        return types.constructParametricType(raw, parameters.toArray(new JavaType[0]));
    }
}
