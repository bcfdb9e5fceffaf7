package com.garbelix.photoselector.util;

import android.content.Context;

/**
 * Loads the photo screens' pictures; initImageLoader gives it the app's context once.
 */
public class ImageLoaderHelper {
    private static Context context;

    public static synchronized void initImageLoader(Context ctx) {
        // Only the first call stores anything; later calls keep the first application context.
        if (context == null) {
            context = ctx.getApplicationContext();
        }
    }
}
