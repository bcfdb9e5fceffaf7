package com.zaltatec.sdk.omd;

import android.content.Context;

import com.zaltatec.sdk.base.BaseUtil;

/**
 * The MD5 of the installed APK, as reports carry it.
 */
public class OmdHelper {

    private static OmdHelper instance;
    private final Context context;
    private String md5;

    private OmdHelper(Context context) {
        this.context = context;
    }

    public static synchronized OmdHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an activity.
            instance = new OmdHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** With useCache, a value worked out before is given again. */
    public String getMd5(boolean useCache) {
        // If fileMd5 gives null, the next call works it out again, even with useCache.
        if (md5 == null || !useCache) {
            md5 = BaseUtil.fileMd5(context.getPackageResourcePath());
        }
        return md5;
    }
}
