/*
 * Builds the basic device event named "sdk.device". Its value holds a platform label, the
 * inherited sdks section, app identity and device hardware data. Deciding whether to send, and
 * recording the send afterwards, are both delegated to the EventGenerativeRule passed in.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.util.LogUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class SDKDeviveEvent extends AbstractDeviceEvent {
    public static final String EVENT_NAME = "sdk.device";

    private static final String TAG = "SDKDeviveEvent";

    protected EventGenerativeRule generativeRule;

    public SDKDeviveEvent(@NotNull Context context, EventGenerativeRule generativeRule)
    {
        super(context);

        LogUtils.d(TAG, eventName() + "");

        this.generativeRule = generativeRule;
    }

    @Override
    public boolean shouldGenerate(@NotNull JSONObject value) {
        return this.generativeRule.shouldGenerate(value);
    }

    @Override
    public void update(@NotNull JSONObject value) {
        this.generativeRule.generated(value);
    }

    @NotNull
    @Override
    public JSONObject value(@Nullable Activity activity) {
        JSONObject jsonObject = new JSONObject();

        // Each section sits in its own try block, so a failure in one still leaves the others in
        // the result. Within this block, a failure on "platform" also skips "sdks".
        try
        {
            jsonObject.put("platform", "Android");
            jsonObject.put("sdks", sdksParts());
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "", e);
        }

        try
        {
            jsonObject.put("app", appParts());
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "", e);
        }

        try
        {
            jsonObject.put("device", deviceParts(activity));
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "", e);
        }

        return jsonObject;
    }

    protected JSONObject appParts()
    {
        JSONObject result = new JSONObject();

        try
        {
            String appPackageName = DeviceUtil.getAppPackageName(getContext());

            // The package name fills both "id" and "store_id". An exception stops the remaining
            // puts but keeps any keys already added, and the method still returns the partly
            // filled object.
            result.put("id", appPackageName);

            result.put("store_id", appPackageName);

            result.put("version", DeviceUtil.getAppVersionName(getContext()));
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "", e);
        }

        return result;
    }

    protected JSONObject deviceParts(Activity activity)
    {
        JSONObject result = new JSONObject();

        try
        {
            result.put("model", Build.MODEL);

            result.put("brand", Build.BRAND);

            // "os" carries the numeric Android API level, for example 33, not a release name.
            result.put("os", Build.VERSION.SDK_INT);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "", e);
        }

        return result;
    }

    @NotNull
    @Override
    public String eventName() {
        return EVENT_NAME;
    }
}
