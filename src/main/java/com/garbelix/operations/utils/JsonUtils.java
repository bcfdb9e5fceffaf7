/*
 * Turns a string map into JSON object text, one member per entry.
 */
package com.garbelix.operations.utils;

import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    public static String map2JsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
