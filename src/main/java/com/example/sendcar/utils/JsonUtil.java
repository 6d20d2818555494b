/*
 * Reads values from fastjson objects so call sites need no null checks. A null object behaves like
 * one with the key missing. Numbers are read as text and then parsed.
 */
package com.example.sendcar.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Null-safe reads of server JSON: a missing key gives "" (getString), null (getTrimString), 0 or an
 * empty array.
 */
public class JsonUtil {

    public static String getString(JSONObject json, String key) {
        String value = json == null ? null : json.getString(key);
        return value == null ? "" : value;
    }

    /** The trimmed text, or null when the key is missing. */
    public static String getTrimString(JSONObject json, String key) {
        String value = json == null ? null : json.getString(key);
        return value == null ? null : value.trim();
    }

    public static int getInt(JSONObject json, String key) {
        String value = getString(json, key).trim();
        // The text is parsed as a double and then cast, so "12.7" gives 12 and "3e10" gives
        // Integer.MAX_VALUE. Non-numeric text such as "abc" throws NumberFormatException.
        return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
    }

    public static long getLong(JSONObject json, String key) {
        String value = getString(json, key).trim();
        return value.isEmpty() ? 0L : (long) Double.parseDouble(value);
    }

    public static double getDouble(JSONObject json, String key) {
        String value = getString(json, key).trim();
        return value.isEmpty() ? 0d : Double.parseDouble(value);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.getJSONArray(key);
        // A missing key gives a new empty array that is not stored in json, so adding to it does
        // not change the object.
        return array == null ? new JSONArray() : array;
    }
}
