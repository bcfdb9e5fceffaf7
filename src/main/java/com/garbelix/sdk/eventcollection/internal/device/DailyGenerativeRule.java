/*
 * Decides whether a once-a-day device event is due by comparing the current time with a send time
 * kept in the local "device_event_info.profile" storage. Callers ask shouldGenerate first and call
 * generated once the event is produced, which stamps the new time. Neither method reads the JSON
 * value passed to it.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.content.Context;

import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;

import org.json.JSONObject;

public class DailyGenerativeRule implements EventGenerativeRule{

    private static final String TAG = "DailyGenerate";

    private static final String DEVICE_EVENT_LAST_SEND_TIMESTAMP = "daily_device_event_last_send_timestamp";

    protected Context context;

    protected LocalStorage deviceEventProfile;

    public DailyGenerativeRule(Context context)
    {
        this.context = context;

        this.deviceEventProfile = new LocalStorage(context, "device_event_info.profile");
    }

    @Override
    public boolean shouldGenerate(JSONObject value)
    {
        long last_timestamp = this.deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);

        long current_timestamp = System.currentTimeMillis();

        long diff_timestamp = current_timestamp - last_timestamp;

        // 1天
        if(diff_timestamp > 86400000)
        {
            LogUtils.d(TAG, "sdk.device send for Daily.");
            return true;
        }

        return false;
    }

    @Override
    public void generated(JSONObject value)
    {
        //sdk.device更新,设备时间记录当前
        this.deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
    }
}
