package com.zaltatec.sdk.settings;

import android.content.Context;

import com.zaltatec.sdk.base.GlobalSettingsReader;
import com.zaltatec.sdk.config.SdkConfig;

/**
 * The "GlobalSettings" module; it is also the SdkConfig that the attestation reads.
 */
public class GlobalSettings extends SdkConfig {

    public GlobalSettings(Context context) {
        super(context);
    }

    /** 0 http, 1 https, 2 https on the fixed ssl hosts. */
    public int getHttpsFlag() {
        // 0 when HTTPS_FLAG is not set.
        return GlobalSettingsReader.getGlobalInt(context, "HTTPS_FLAG", 0);
    }
}
