package com.zaltatec.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatec.sdk.LBSdkHelper;
import com.zaltatec.sdk.base.BaseUtil;

/**
 * The device facts that the update request carries.
 */
public class DeviceInfo {

    /** A Huawei-made device without Huawei's own ROM. */
    public static boolean isSpecialRom() {
        // True whenever the property is empty or unset, whoever made the device.
        return TextUtils.isEmpty(BaseUtil.getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isAvailable() {
        // False when the device id is null or empty.
        return !TextUtils.isEmpty(getDeviceId());
    }

    public static String getDeviceId() {
        Context context = LBSdkHelper.getApplication().getContext();
        return BaseUtil.getInstance(context).getDeviceId(context);
    }
}
