/*
 * Static helpers that pull a domain-like part from a URL string, decode a fixed Base64 word, and
 * turn a JSON object into a string map. A missing match, a decode failure or a parse failure
 * yields an empty string or a possibly partial map rather than an exception.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.sdk.module.operations.internal.Base64;
import com.garbelix.wrapper.sdk.module.operations.internal.Base64DecoderException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UtilTool {
    private static final String TAG = "UtilTool";

    public static String getDns(String urlStr) {
        Pattern pattern = Pattern.compile("[^//]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(urlStr);
        // With no match the result is an empty string, not null.
        if (!matcher.find()) {
            return "";
        }
        return matcher.group();
    }

    public static String getConcealWord() {
        // The array starts empty so that a decode failure still returns an empty string.
        byte[] tmp = new byte[0];
        try {
            tmp = Base64.decode("aWdn");
        } catch (Base64DecoderException ex) {

        }
        // The bytes are turned into a String using the platform default charset.
        return new String(tmp);
    }

    public static Map<String, String> jsonToMap(String Json){
        // The result is a new HashMap, so key order from the JSON is not kept.
        Map<String, String> Map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(Json);
            Iterator<String> iter = json.keys();
            String key = null;
            String value = null;
            while (iter.hasNext()) {
                key = (String) iter.next();
                // getString turns non-string values into text, so numbers, booleans, nested
                // objects and JSON null arrive in their string form.
                value = json.getString(key);
                Map.put(key, value);
            }
        } catch (Exception e) {
            // On a parse error the returned map holds whatever entries were added before the
            // failure, usually none.
            LogUtils.e(TAG, "jsonToMap", e);
        }
        return Map;
    }
}
