package com.welvavan.sdk.framework.base.json;

import com.google.gson.Gson;

/**
 * JSON through Gson.
 */
public class Json {
    /**
     * A single shared Gson instance; Gson instances are thread-safe.
     */
    private static final Gson sGson = new Gson();

    /** Parses json into clazz; throws JsonSyntaxException on bad JSON, Exception when it yields null. */
    public static <T> T parseJsonObject(String json, Class<T> clazz) throws Exception {
        T result = sGson.fromJson(json, clazz);
        // Gson yields null for input such as the JSON literal null. That is turned into an
        // exception, so callers never get null.
        if (result == null) {
            throw new Exception("empty json for " + clazz.getSimpleName());
        }
        return result;
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
}
