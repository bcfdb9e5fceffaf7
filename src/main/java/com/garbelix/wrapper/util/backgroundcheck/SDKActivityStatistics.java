/*
 * Lazily created single instance, made under the class lock in sharedInstance. The count starts at
 * 0, which SDKBackgroundUtil reads as the app being in the background.
 */
package com.garbelix.wrapper.util.backgroundcheck;

/**
 * Holds the number of started-but-not-stopped activities that SDKMultiDexApplication counts.
 */
public class SDKActivityStatistics {
    private static SDKActivityStatistics instance;

    private int count;

    public static synchronized SDKActivityStatistics sharedInstance() {
        if (instance == null) {
            instance = new SDKActivityStatistics();
        }
        return instance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
