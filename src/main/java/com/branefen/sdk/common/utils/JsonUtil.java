/*
 * Turns a JSON string, or any other object after fastjson serialisation, into an org.json
 * JSONObject, and returns def when parsing fails.
 */
package com.branefen.sdk.common.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * 字符串直接解析，其他对象经 fastjson 转换，失败时返回 def
     */
    public static JSONObject newJsonObject(Object object, JSONObject def) {
        try {
            return new JSONObject(object instanceof String ? (String) object : JSON.toJSONString(object));
        } catch (Exception e) {
            return def;
        }
    }
}
