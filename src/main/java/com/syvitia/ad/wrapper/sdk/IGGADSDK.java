/*
 * Saves the string passed to trackUninstall in ad/igg_ad_info.profile under the app's external
 * files directory. targetSavePath builds that path and creates the ad folder. saveDeviceToken then
 * writes the bytes to a ".tmp" sibling and renames it to the target. Null or empty strings are
 * ignored, leaving any earlier file in place.
 */
package com.syvitia.ad.wrapper.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IGGADSDK {
    private static final String TAG = "IGGADSDK";
    private static final String IGG_AD_INFO_PROFILE = "igg_ad_info.profile";
    private static final String AD_DIR_NAME = "/ad";

    public static void trackUninstall(Context context, String callbackEndpoint) {
        Log.i(TAG, "trackUninstall:" + callbackEndpoint);
        if (!TextUtils.isEmpty(callbackEndpoint))
            saveDeviceToken(context, callbackEndpoint);
    }

    private static void saveDeviceToken(Context context, String deviceToken) {
        Log.i(TAG, "saveDeviceToken:" + deviceToken);
        try {
            String targetPath = targetSavePath(context);
            Log.i(TAG, "targetPath:" + targetPath);
            File targetTmpFile = new File(targetPath + ".tmp");
            Log.i(TAG, "targetTmpFile:" + targetTmpFile);
            // A leftover temp file from an earlier call is removed, so createNewFile starts from
            // an empty file.
            if (targetTmpFile.exists()) {
                targetTmpFile.delete();
            }
            targetTmpFile.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(targetTmpFile);
            // Bytes use the platform default charset.
            fileOutputStream.write(deviceToken.getBytes());
            fileOutputStream.close();
            File tmpFile = new File(targetPath + ".tmp");
            File targetFile = new File(targetPath);
            // The rename comes only after the write and close succeed, so a failed write leaves
            // the previous target file untouched.
            tmpFile.renameTo(targetFile);
        } catch (IOException e) {
            // Only IOException is caught; it is printed and the call returns normally.
            e.printStackTrace();
        }
    }

    private static String targetSavePath(Context context) {
        String targetPath = context.getExternalFilesDir(null).getPath();
        Log.i(TAG, " file dir:" + targetPath);
        String targetSavePath = targetPath + AD_DIR_NAME + "/" + IGG_AD_INFO_PROFILE;
        File targetDir = new File(targetPath + AD_DIR_NAME);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        return targetSavePath;
    }

}
