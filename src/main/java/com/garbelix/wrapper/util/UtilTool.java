/*
 * Static helpers that cut a domain-like part out of a URL, decode a fixed Base64 literal into a
 * string, and copy a JSON object's top-level keys into a string map.
 */
package com.garbelix.wrapper.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 工具方法
 *
 */
public class UtilTool {
    private static final String TAG = "UtilTool";

    /**
     * 根据传入的链接获取其根域名
     *
     * @param url 原始链接
     * @return 根域名
     */
    public static String getDns(String url) {
        Pattern p = Pattern.compile("[^//]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(url);
        // Empty when the URL holds none of these suffixes, as the operations module's copy gives.
        return matcher.find() ? matcher.group() : "";
    }

    public static String getConcealWord() {
        // Stays empty if decoding fails, so the result is then "" rather than null.
        byte[] btArr = new byte[0];
        try {
            btArr = Base64.decode("aWdn");
        } catch (Base64DecoderException ignore) {
        }
        return new String(btArr);
    }

    public static Map<String, String> jsonToMap(String paramsStr) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject resultObject = new JSONObject(paramsStr);
            Iterator<String> keyIterator = resultObject.keys();
            String key;
            while (keyIterator.hasNext()) {
                key = keyIterator.next();
                params.put(key, resultObject.getString(key));
            }
        } catch (Exception e) {
            // Errors are logged, not thrown; keys copied before the failure stay in the returned
            // map.
            LogUtils.e(TAG, "jsonToMap", e);
        }
        return params;
    }
}
