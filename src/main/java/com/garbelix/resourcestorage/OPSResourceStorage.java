/*
 * Static entry point that hands out uploaders and a downloader and controls a resource cache, each
 * call forwarding to the resource storage module fetched from ModulesManager at call time. The
 * shorter overloads pass a null task id or id to the fuller overloads, which screen their inputs
 * first, log an error and return null instead of an uploader. Cache capacity and clearing go to
 * the cache helper that the module returns.
 */
package com.garbelix.resourcestorage;

import android.app.Activity;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.configuration.OPSImageUploaderConfiguration;

import java.util.Map;

public class OPSResourceStorage {
    private static final String TAG = "OPSResourceStorage";

    public static OPSResourceUploader getImageUploader(Activity activity, String usage, OPSImageUploaderConfiguration opsImageUploaderConfiguration) {
        return getImageUploader(activity, usage, null, opsImageUploaderConfiguration);
    }

    /**
     * Returns null without reaching the module when activity is null, so callers must check the
     * result; usage, taskId and configuration are forwarded unchecked.
     */
    public static OPSResourceUploader getImageUploader(Activity activity, String usage, String taskId, OPSImageUploaderConfiguration opsImageUploaderConfiguration) {
        if (activity == null) {
            LogUtils.e(TAG, "context must not be null");
            return null;
        }
        LogUtils.d(TAG, "getImageUploader: usage=" + usage + ", taskId=" + taskId);
        return ModulesManager.getResourceStorageModule().createImageUploader(activity, usage, taskId, opsImageUploaderConfiguration);
    }

    /**
     * Delegates with a null id; the scene is logged here and again by the overload.
     */
    public static OPSResourceUploader getUploader(Activity activity, OPSUploadScene opsUploadScene) {
        LogUtils.d(TAG, "getUploader: uploadScene=" + opsUploadScene);
        return getUploader(activity, opsUploadScene, null);
    }

    public static OPSResourceUploader getUploader(Activity activity, OPSUploadScene opsUploadScene, String id) {
        if (activity == null) {
            LogUtils.e(TAG, "context must not be null");
            return null;
        } else if (opsUploadScene == null || opsUploadScene == OPSUploadScene.None) {
            LogUtils.e(TAG, "uploadScene must be a supported image scene");
            return null;
        } else {
            LogUtils.d(TAG, "getUploader: uploadScene=" + opsUploadScene + ", id=" + id);
            return ModulesManager.getResourceStorageModule().createUploader(activity, opsUploadScene, id);
        }
    }

    /**
     * Unlike the image overloads, no argument is screened here; all four go straight to the
     * module's createUploader.
     */
    public static OPSResourceUploader getBlueprintUploaderForLocalFile(Activity activity, String filePath, String uniqueIdentifier, Map<String, String> map) {
        LogUtils.d(TAG, "getBlueprintUploaderForLocalFile: filePath=" + filePath + ", uniqueIdentifier=" + uniqueIdentifier);
        return ModulesManager.getResourceStorageModule().createUploader(activity, filePath, uniqueIdentifier, map);
    }

    public static OPSResourceDownloader getDownloader() {
        LogUtils.d(TAG, "getDownloader");
        return ModulesManager.getResourceStorageModule().createResourceDownloadHelper();
    }

    public static void setCapacity(int size) {
        LogUtils.d(TAG, "setCapacity: size=" + size);
        ModulesManager.getResourceStorageModule().getResourceCacheHelper().setCapacity(size);
    }

    public static void cleanCache() {
        LogUtils.d(TAG, "cleanCache");
        ModulesManager.getResourceStorageModule().getResourceCacheHelper().cleanCache();
    }
}
