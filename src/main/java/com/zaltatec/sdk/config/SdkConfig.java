/*
 * Reads SDK switches by name through GlobalSettingsReader. Auto verify stays on when no value is
 * found.
 */
package com.zaltatec.sdk.config;

import android.content.Context;

import com.zaltatec.sdk.base.GlobalSettingsReader;

/**
 * The SDK's switches, read from the global settings.
 */
public class SdkConfig {

    protected final Context context;

    public SdkConfig(Context context) {
        this.context = context;
    }

    public boolean isAutoVerifyEnabled() {
        return GlobalSettingsReader.getGlobalBoolean(context, "ENABLE_AUTO_VERIFY", true);
    }
}
