/*
 * The hub of resource storage. It owns the resource DAO, the cache helper and a map from key to
 * waiting uploader. Three factories build uploaders for the picker, the photo screen and a local
 * file, each with its own configuration, and one builds downloaders. Uploaders register themselves
 * while a screen is open, and getResourceUploader lets that screen find its uploader by key.
 */
package com.garbelix.resourcestorage;

import android.app.Activity;
import android.content.Context;

import com.garbelix.operations.database.dao.OPSResourceDao;
import com.garbelix.ops.ResourceUploader;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.configuration.OPSImageUploaderConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resource storage: makes uploaders and downloaders, keeps the records and the cache, and
 * finds the uploader a photo screen was opened for by its key.
 */
public class ResourceStorageModule {
    private final OPSResourceDao dao;
    private final ResourceCacheHelper cacheHelper;
    /**
     * An entry lasts from an uploader's start until its screen answers. Keys are per-uploader
     * UUIDs.
     */
    private final Map<String, ResourceUploader> uploaders = new ConcurrentHashMap<>();

    public ResourceStorageModule(Context context) {
        dao = new OPSResourceDao(context);
        // dao is set before the helper is made, and the helper only uses getDao later, in trim and
        // cleanCache.
        cacheHelper = new ResourceCacheHelper(context, this);
    }

    /**
     * Without a configuration the usage's own preset is used.
     */
    public OPSResourceUploader createImageUploader(Activity activity, String usage, String taskId, OPSImageUploaderConfiguration configuration) {
        if (configuration == null) {
            // equals is called on the constants, so a null or unknown usage falls through to the
            // default configuration.
            configuration = OPSResourceUsage.AVATAR.equals(usage) ? OPSImageUploaderConfiguration.avatarConfiguration()
                    : OPSResourceUsage.CHAT_IMAGE.equals(usage) ? OPSImageUploaderConfiguration.chatImageConfiguration()
                    : OPSResourceUsage.MOMENT_IMAGE.equals(usage) ? OPSImageUploaderConfiguration.momentImageConfiguration()
                    : OPSImageUploaderConfiguration.defaultConfiguration();
        }
        return new OPSResourceUploader(this, activity, OPSResourceUploader.PICKER, configuration, taskId, null);
    }

    public OPSResourceUploader createUploader(Activity activity, OPSUploadScene scene, String id) {
        // Any scene other than avatar or chat image, null included, gets the moment image preset.
        OPSImageUploaderConfiguration configuration = scene == OPSUploadScene.AvatarUpload ? OPSImageUploaderConfiguration.avatarConfiguration()
                : scene == OPSUploadScene.ChatImageUpload ? OPSImageUploaderConfiguration.chatImageConfiguration()
                : OPSImageUploaderConfiguration.momentImageConfiguration();
        return new OPSResourceUploader(this, activity, OPSResourceUploader.PHOTO_SCREEN, configuration, id, null);
    }

    public OPSResourceUploader createUploader(Activity activity, String filePath, String uniqueIdentifier, Map<String, String> payload) {
        // The local-file uploader uses the builder's defaults plus the payload. A non-null
        // uniqueIdentifier becomes the record key, because exactly one file is sent.
        return new OPSResourceUploader(this, activity, OPSResourceUploader.LOCAL_FILE,
                OPSImageUploaderConfiguration.builder().setPayload(payload).build(), uniqueIdentifier, filePath);
    }

    public OPSResourceDownloader createResourceDownloadHelper() {
        return new OPSResourceDownloader(this);
    }

    public ResourceCacheHelper getResourceCacheHelper() {
        return cacheHelper;
    }

    public ResourceUploader getResourceUploader(String key) {
        // A null key answers null instead of reaching the ConcurrentHashMap, which would throw on
        // a null key.
        return key == null ? null : uploaders.get(key);
    }

    public OPSResourceDao getDao() {
        return dao;
    }

    void register(String key, ResourceUploader uploader) {
        uploaders.put(key, uploader);
    }

    void unregister(String key) {
        uploaders.remove(key);
    }
}
