/*
 * Decides whether a device event should be sent again, keeping its state in the local
 * "device_event_info.profile" storage. shouldGenerate returns true in three cases: no first send
 * has been recorded, more than 24 hours have passed since the last recorded send, or a hash of the
 * event value plus four provider ids differs from the stored hash. It caches that hash in md5.
 * generated, called once the event is produced, stores the hash together with the current time and
 * the first-send flag.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider;
import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.MD5;

import org.json.JSONObject;

public class GeneralGenerativeRule implements EventGenerativeRule{

    private static final String TAG = "GeneralGenerater";

    private static final String DEVICE_EVENT_LAST_SEND_TIMESTAMP = "device_event_last_send_timestamp";

    private static final String DEVICE_EVENT_INFO_MD5 = "device_event_info_md5";

    private static final String IS_NOT_FIRST_SEND_DEVICE_INFO = "is_not_first_send_device_info";

    protected Context context;

    protected EventPacketContextProvider provider;

    protected LocalStorage deviceEventProfile;

    protected String md5;

    public GeneralGenerativeRule(Context context,
                                 EventPacketContextProvider provider)
    {
        this.context = context;

        this.provider = provider;

        this.deviceEventProfile = new LocalStorage(context, "device_event_info.profile");
    }

    @Override
    public boolean shouldGenerate(JSONObject value)
    {
        // result is only ever set to true, never back to false, and nothing returns early. So all
        // three checks below run, and md5 is recomputed on every call.
        boolean result = false;

        //首次发送
        boolean isNotFirstSendDeviceInfo = this.deviceEventProfile.readBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO);

        if(!isNotFirstSendDeviceInfo)
        {
            // Inside this branch the flag is false, so this always sets result to true.
            result = !isNotFirstSendDeviceInfo;

            LogUtils.d(TAG, "sdk.device send for First.");
        }

        //超过24小时
        long last_timestamp = this.deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);

        long current_timestamp = System.currentTimeMillis();

        long diff_timestamp = current_timestamp - last_timestamp;

        // 1天
        if(diff_timestamp > 86400000)
        {
            result = true;

            LogUtils.d(TAG, "sdk.device send for More than one day.");
        }

        //其他参数发生变化
        this.md5 = getDeviceInfoMD5(value);

        String old_md5 = this.deviceEventProfile.readString(DEVICE_EVENT_INFO_MD5);

        if(!TextUtils.equals(this.md5, old_md5))
        {
            result = true;

            LogUtils.d(TAG, "sdk.device send for context changed.");
        }

        return result;
    }

    @Override
    public void generated(JSONObject value)
    {
        //sdk.device更新,设备时间记录当前
        LogUtils.i(TAG, "udpate sdk.device");

        // md5 is normally filled by the preceding shouldGenerate and is computed here only when
        // empty. The stored hash therefore reflects the value last checked, not necessarily the
        // one passed now.
        if(TextUtils.isEmpty(this.md5))
            this.md5 = getDeviceInfoMD5(value);

        this.deviceEventProfile.writeString(DEVICE_EVENT_INFO_MD5, this.md5);

        this.deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());

        this.deviceEventProfile.writeBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO, true);
    }

    protected String getDeviceInfoMD5(JSONObject value)
    {
        String uiid = this.provider.getUIID();

        String adid = this.provider.getADID();

        String udid = this.provider.getUDID();

        String oaid = this.provider.getOAID();

        // Concatenating a null id gives the text "null", so a missing id still adds a fixed piece
        // to the hashed string.
        return new MD5().getMD5ofStr(value.toString() + uiid + adid + udid + oaid);
    }

}
