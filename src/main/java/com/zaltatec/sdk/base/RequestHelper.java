/*
 * Builds the update request's payload. encode copies every UpdateRequest field into a JSON object
 * under short keys and returns it as single-line base64, and getRadioVersion supplies the baseband
 * field.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    /** The baseband version, "" when the device reports none. */
    public static String getRadioVersion(Context context) {
        String radio = Build.getRadioVersion();
        // Build.getRadioVersion can return null. The empty string keeps the radio key present,
        // because org.json drops a key whose value is null.
        return radio == null ? "" : radio;
    }

    /** The request as JSON in base64, as the "data" parameter carries it. */
    public static String encode(UpdateRequest request) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sdkint", request.getSdkInt());
        json.put("release", request.getRelease());
        // Any string field that was never set is null, so its key is left out of the payload
        // instead of being sent as null.
        json.put("uid", request.getUid());
        json.put("cpuabi", request.getCpuAbi());
        json.put("cpuabi2", request.getCpuAbi2());
        json.put("abilist", request.getAbiList());
        json.put("abilist32", request.getAbiList32());
        json.put("abilist64", request.getAbiList64());
        json.put("brand", request.getBrand());
        json.put("manufacturer", request.getManufacturer());
        json.put("radio", request.getRadioVersion());
        json.put("product", request.getProduct());
        json.put("id", request.getId());
        json.put("rescomb", request.getResComb());
        json.put("basecomb", request.getBaseComb());
        // getBytes uses the platform default charset, which is UTF-8 on Android. NO_WRAP keeps the
        // base64 text on one line.
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }
}
