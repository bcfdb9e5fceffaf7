/*
 * Builds the common headers for a gateway request and signs them. build copies the caller's heads,
 * then adds a timestamp nonce, the game id and two device ids. It moves any query string found in
 * the path into params, and addSign then joins heads, the bare path as "Resource" and params,
 * sorts them by key and stores the MD5 of the joined text plus the secret key as IGG-Sign. IGG-Ver
 * is added only after signing, so it is not part of the signed text.
 */
package com.garbelix.sdk.service.request.prefixe;

import android.text.TextUtils;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceCallDefaultCommonHeadsBuilder implements IServiceCallCommonHeadsBuilder {
    private static final String TAG = "DefaultCommonHeads";
    private String gameId;
    private String secretKey;
    private String apiVersion;

    public ServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey, String apiVersion) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.apiVersion = apiVersion;
    }

    @Override
    public Map<String, String> build(String resource, Map<String, String> params) {
        // Starts from an empty heads map so the three-argument build always has a non-null map to
        // copy.
        return this.build(resource, params, new HashMap<String, String>());
    }

    @Override
    public Map<String, String> build(String path, Map<String, String> params, Map<String, String> heads) {
        // A new map is filled so the caller's heads map is left untouched; params, by contrast, is
        // written to below when the path holds a query.
        Map<String, String> commonHeads = new HashMap<String, String>();
        if (heads != null) {
            commonHeads.putAll(heads);
        }
        // Milliseconds since the epoch serve as the nonce, so two builds in the same millisecond
        // get the same value.
        commonHeads.put("IGG-NonceStr", System.currentTimeMillis() + "");
        commonHeads.put("IGG-GameId", gameId);
        String udid = "";
        // A failure fetching either id is logged and leaves that header as an empty string rather
        // than stopping the build.
        try {
            udid = ModulesManager.dataCenterModule().getGuestDeviceId();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        String uIId = "";
        try {
            uIId = GPCIdsManager.sharedInstance().getUIID();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        commonHeads.put("IGG-UDID", udid);
        LogUtils.i(TAG, "IGG-UDID:" + udid);
        commonHeads.put("IGG-UIID", uIId);
        String resource = path;
        try {
            // Example: "/user/info?a=1&b=2" gives resource "/user/info" and adds a=1 and b=2 to
            // params, so query values are signed with the body parameters. A pair without "="
            // makes substring throw, and a null or unmodifiable params map throws on put; the
            // catch logs it and keeps the earlier pairs and the resource already split off.
            String[] pathAndQuery = path.split("\\?");
            if (pathAndQuery != null && pathAndQuery.length > 1) {
                resource = pathAndQuery[0];
                String stringQuery = pathAndQuery[1];
                String[] queries = stringQuery.split("&");
                for (String query : queries) {
                    int index = query.indexOf("=");
                    String name = query.substring(0, index);
                    String value = query.substring(index + 1);
                    params.put(name, value);
                }

            }

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);

        }
        // Signing must come after every signed header is present; anything put into commonHeads
        // later, like IGG-Ver, is outside the signature.
        this.addSign(resource, commonHeads, params);
        commonHeads.put("IGG-Ver", apiVersion);
        return commonHeads;
    }

    /**
     * generate signature
     */
    private void addSign(String resource, Map<String, String> heads,
                         Map<String, String> params) {
        // Later putAll wins on key clashes: Resource overrides a header of that name, and params
        // override both.
        Map<String, String> tempParams = new HashMap<String, String>();
        if (heads != null && heads.size() > 0) {
            tempParams.putAll(heads);
        }
        if (!TextUtils.isEmpty(resource)) {
            tempParams.put("Resource", resource);
        }
        if (params != null && params.size() > 0) {
            tempParams.putAll(params);
        }
        // This size check means buildOrderSignDatas never gets an empty map, which it needs
        // because it reads the last key without checking.
        if (tempParams.size() > 0) {
            MD5 appMd5 = new MD5();
            Map<String, String> sorted = sort(tempParams);
            // Example: keys "b", "Resource" and "a" sort to Resource, a, b, since uppercase
            // letters have lower char values, so the MD5 input is "Resource=/p&a=1&b=2" followed
            // by the secret key.
            String md5Text = buildOrderSignDatas(sorted) + secretKey;
            String sign = appMd5.getMD5ofStr(md5Text);
            heads.put("IGG-Sign", sign);
        }

    }


    /**
     * 排序
     */
    private Map<String, String> sort(Map<String, String> map) {
        // Bubble sort over the keys by char value; the result is copied into a LinkedHashMap so
        // iteration keeps that order.
        Object[] key = map.keySet().toArray();

        for (int i = 0; i < key.length - 1; i++) {
            for (int j = 0; j < key.length - i - 1; j++) {
                if (compareString((String) key[j], (String) key[j + 1])) {
                    Object obj = key[j];
                    key[j] = key[j + 1];
                    key[j + 1] = obj;
                }
            }
        }

        LinkedHashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
        for (int i = 0; i < key.length; i++) {
            sortedMap.put((String) key[i], map.get(key[i]));
        }

        return sortedMap;
    }

    private boolean compareString(String first, String second) {
        // Returns true when first must move after second. Null or empty keys never swap, and when
        // one key is a prefix of the other no differing char is found, so the result is false and
        // their order stays as the key set gave it.
        if (first == null || second == null || "".equals(first)
                || "".equals(second))
            return false;

        boolean result = false;
        char[] fChars = first.toCharArray();
        char[] secondChars = second.toCharArray();
        int len = Math.min(fChars.length, secondChars.length);
        for (int i = 0; i < len; i++) {
            if (fChars[i] > secondChars[i]) {
                result = true;
                break;
            } else if (fChars[i] < secondChars[i]) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Generate request parameters in format: key1= value1& key2= value2...
     */
    private String buildOrderSignDatas(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        StringBuilder sb = new StringBuilder();

        // Every key but the last gets a trailing "&", so there is no leading or trailing
        // separator; a null value prints as "null".
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = params.get(key);
            sb.append(buildKeyValue(key, value));
            sb.append("&");
        }
        String lastKey = keys.get(keys.size() - 1);
        String lastValue = params.get(lastKey);
        sb.append(buildKeyValue(lastKey, lastValue));
        return sb.toString();
    }

    /**
     * Generate a string in format: key= value
     */
    private String buildKeyValue(String key, String value) {
        return key + "=" + value;
    }


}
