/*
 * Builds the detailed device event named "sdk.device.detailed". It hands two jobs to the
 * EventGenerativeRule given at construction: deciding whether to send, and recording the send
 * afterwards. Its value is the object JECHelper returns for the context and activity, with the
 * inherited sdks section added under "sdks".
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.jarvis.helper.JECHelper;
import com.garbelix.wrapper.util.LogUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKDeviveDetailedEvent extends AbstractDeviceEvent {
    public static final String EVENT_NAME = "sdk.device.detailed";

    private static final String TAG = "SDKDeviveDetailedEvent";

    protected EventGenerativeRule generativeRule;

    public SDKDeviveDetailedEvent(@NotNull Context context, EventGenerativeRule generativeRule)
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
        JSONObject jsonObject = JECHelper.value(getContext(), activity);

        try {
            jsonObject.put("sdks", sdksParts());
        }
        catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }

        return jsonObject;
    }

    @NotNull
    @Override
    public String eventName() {
        return EVENT_NAME;
    }
}
