package com.garbelix.wrapper.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's build settings from the asset gpc_sdk.properties; without that file the
 * properties are empty.
 */
public class PropertiesUtil {
    private static final String TAG = "PropertiesUtil";
    private static final String FILE_NAME = "gpc_sdk.properties";

    public static Properties getProperties(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            properties.load(in);
        } catch (Exception e) {
            // Any failure is only logged. The caller gets what was read, which is empty if the
            // file is missing.
            LogUtils.d(TAG, FILE_NAME + " not loaded: " + e.getMessage());
        }
        return properties;
    }
}
