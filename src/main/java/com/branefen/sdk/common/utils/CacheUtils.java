/*
 * Keeps strings in a process-wide in-memory map. Values are not written anywhere and are gone when
 * the process ends.
 */
package com.branefen.sdk.common.utils;

import java.util.HashMap;
import java.util.Map;

public class CacheUtils {
    private static final Map<String, String> CACHE = new HashMap<>();

    public static void putCacheString(String key, String value) {
        CACHE.put(key, value);
    }

    public static String getCacheString(String key) {
        return CACHE.get(key);
    }
}
