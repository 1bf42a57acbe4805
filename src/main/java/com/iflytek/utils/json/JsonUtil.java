/*
 * Serializes and parses JSON with one shared Gson that reads and writes only fields marked
 * @Expose. Parsing turns every exception into null, so callers cannot tell malformed input from
 * input that parses to null.
 */
package com.iflytek.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 读写；只处理带 @Expose 的字段（其余是客户端自用的）。解析失败返回 null。
 */
public class JsonUtil {

    private static final Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static String toJson(Object obj) {
        return sGson.toJson(obj);
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            return sGson.fromJson(json, type.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return sGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
