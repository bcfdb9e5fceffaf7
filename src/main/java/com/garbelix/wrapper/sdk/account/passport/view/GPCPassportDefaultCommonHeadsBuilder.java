/*
 * Builds the signed header map sent with passport web requests. build gathers a millisecond nonce
 * and the stored identifiers, and moves any query string of the URL into the caller's params map.
 * addSign then sorts these values and the path by key, joins them as key=value pairs with '&',
 * appends the secret key and stores the MD5 of that string as a header. Version and family headers
 * are added only after signing, so they are not part of the signed data.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import android.text.TextUtils;

import com.garbelix.wrapper.sdk.service.request.GPCServiceCallCommonHeadsBuilder;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GPCPassportDefaultCommonHeadsBuilder implements GPCServiceCallCommonHeadsBuilder {

    private static final String TAG = "DefaultCommonHeads";
    private String gameId;
    private String secretKey;
    private String apiVersion;
    private String udid;
    private String uiid;
    private String familyAlias;

    public GPCPassportDefaultCommonHeadsBuilder(String gameId, String secretKey, String apiVersion, String udid, String uiid, String familyAlias) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.apiVersion = apiVersion;
        this.udid = udid;
        this.uiid = uiid;
        this.familyAlias = familyAlias;
    }

    @Override
    public Map<String, String> build(String url, Map<String, String> params) {
        Map<String, String> heads = new HashMap<>();

        // The nonce is the current time in milliseconds as decimal text, and it is included in the
        // signed data.
        String nonce = System.currentTimeMillis() + "";
        heads.put("x-gpc-nonce", nonce);
        heads.put("x-gpc-game-id", gameId);
        heads.put("x-gpc-udid", udid);
        LogUtils.i(TAG, "x-gpc-udid:" + udid);
        heads.put("x-gpc-uiid", uiid);

        // Without a '?' the whole URL is the signed resource. With one, the part before it is the
        // resource and each name=value pair after it goes into params, overwriting a caller entry
        // of the same name. A pair with no '=', or a null params map, throws here, and the catch
        // stops parsing at that point.
        String resource = url;
        try {
            String[] a = url.split("\\?");
            if (a != null && a.length > 1) {
                resource = a[0];
                for (String pstr : a[1].split("&")) {
                    int pos = pstr.indexOf("=");
                    params.put(pstr.substring(0, pos), pstr.substring(pos + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The header map is passed as addSign's second argument, so the signature is written into
        // the returned headers.
        addSign(resource, heads, params);

        heads.put("x-gpc-ver", apiVersion);
        heads.put("x-gpc-family", familyAlias);

        return heads;
    }

    /**
     * Merges the header map (named params here), then the path under "resource", then the query
     * map (named heads here), so a later source overrides an earlier one with the same key.
     * Returning early on empty data keeps buildOrderSignDatas from reading index -1.
     */
    private void addSign(String resource, Map<String, String> params, Map<String, String> heads) {
        Map<String, String> signData = new HashMap<>();
        if (params != null && params.size() > 0) {
            signData.putAll(params);
        }
        if (!TextUtils.isEmpty(resource)) {
            LogUtils.i(TAG, "resource:" + resource);
            signData.put("resource", resource);
        }
        if (heads != null && heads.size() > 0) {
            signData.putAll(heads);
        }
        if (signData.size() <= 0) {
            return;
        }
        LogUtils.i(TAG, "raw data(sign):" + buildOrderSignDatas(sort(signData)));
        // The secret key follows the last pair directly, with no separator, and a null value is
        // written as the text null.
        String result = new MD5().getMD5ofStr(buildOrderSignDatas(sort(signData)) + secretKey);
        LogUtils.i(TAG, "result(sign):" + result);
        params.put("x-gpc-sign", result);
    }

    /**
     * Bubble-sorts the keys with compareString and copies them into a LinkedHashMap, so iteration
     * keeps the sorted order. For example, "x-gpc-uiid" and "x-gpc-udid" first differ at 'i'
     * against 'd', so they swap and udid comes first.
     */
    private Map<String, String> sort(Map<String, String> map) {
        Object[] keys = map.keySet().toArray();
        for (int i = 0; i < keys.length - 1; i++) {
            for (int j = 0; j < keys.length - i - 1; j++) {
                String key1 = (String) keys[j];
                String key2 = (String) keys[j + 1];
                if (compareString(key1, key2)) {
                    keys[j] = key2;
                    keys[j + 1] = key1;
                }
            }
        }
        Map<String, String> newmap = new LinkedHashMap<>();
        for (int t = 0; t < keys.length; t++) {
            newmap.put((String) keys[t], map.get(keys[t]));
        }
        return newmap;

    }

    /**
     * Returns true only when key1 has the larger char code at the first differing position. Null
     * or empty keys, and a key that is a prefix of the other, return false, so such pairs keep
     * their source-map order.
     */
    private boolean compareString(String key1, String key2) {
        if (key1 == null || key2 == null || "".equals(key1) || "".equals(key2)) {
            return false;
        }

        char[] chars1 = key1.toCharArray();
        char[] chars2 = key2.toCharArray();
        int len = Math.min(chars1.length, chars2.length);
        for (int i = 0; i < len; i++) {
            if (chars1[i] > chars2[i]) {
                return true;
            } else if (chars1[i] < chars2[i]) {
                return false;
            }
        }
        return false;
    }

    private String buildOrderSignDatas(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        StringBuilder prestr = new StringBuilder();
            for (int i = 0; i < keys.size() - 1; i++) {
                String key = keys.get(i);
                prestr.append(buildKeyValue(key, params.get(key)));
                prestr.append("&");
            }
        String key = keys.get(keys.size() - 1);
        prestr.append(buildKeyValue(key, params.get(key)));
        return prestr.toString();
    }

    private String buildKeyValue(String key, String value) {
        return key + "=" + value;
    }

}
