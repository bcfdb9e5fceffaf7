/*
 * Application base class that counts activities between their start and stop callbacks and hands
 * each new count to SDKActivityStatistics.sharedInstance(); with balanced callbacks, 0 means none
 * is started. Before that, onCreate forces two AsyncTask classes to load. The callbacks are
 * registered only on API 21 and above, so below that the count stays 0 unless setAppCount changes
 * it.
 */
package com.garbelix.wrapper.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.garbelix.wrapper.util.LogUtils;

public class SDKMultiDexApplication extends MultiDexApplication {
    private static final String TAG = "GPCBaseApplication";
    /**
     * Started-minus-stopped count; for A started, B started, A stopped, the values pushed are 1,
     * 2, 1.
     */
    private int mAppCount;

    @Override
    public void onCreate() {
        super.onCreate();
        fix();

        if (Build.VERSION.SDK_INT >= 21) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    mAppCount++;
                    SDKActivityStatistics.sharedInstance().setCount(mAppCount);
                    LogUtils.d(TAG, "onActivityStarted:" + mAppCount);
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                    LogUtils.d(TAG, "onActivityPaused:" + mAppCount);

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    mAppCount--;
                    SDKActivityStatistics.sharedInstance().setCount(mAppCount);
                    LogUtils.d(TAG, "onActivityStopped:" + mAppCount);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    private void fix() {
        try {
            // Class.forName initializes the class here, on the thread running onCreate; a failure
            // for either class is printed and startup carries on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        try {
            Class.forName("com.garbelix.wrapper.util.AsyncTask");
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public int getAppCount() {
        return mAppCount;
    }

    /**
     * Overwrites the count without passing it to SDKActivityStatistics; the next start or stop
     * continues from this value.
     */
    public void setAppCount(int appCount) {
        this.mAppCount = appCount;
    }
}
