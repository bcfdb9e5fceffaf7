/*
 * Drives one upload. For a named local file, start uploads it at once on the executor. Otherwise
 * start registers this uploader in the module under a random key and opens a picker or the photo
 * screen, which answers later through processPhotos, onResult, onFailure or onExceedLimit. The
 * last three unregister the key. upload sends the photos one at a time and stops at the first
 * failure. It writes an uploaded record for each success, then reports either the failure or all
 * tasks.
 */
package com.garbelix.resourcestorage;

import android.app.Activity;

import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.service.UploadResourceService;
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.ops.QuotaLimits;
import com.garbelix.ops.ResourceUploader;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.bean.OPSUploadType;
import com.garbelix.resourcestorage.configuration.OPSImageUploaderConfiguration;
import com.garbelix.resourcestorage.ui.PhotoUploadController;
import com.garbelix.resourcestorage.ui.PickerController;
import com.garbelix.wrapper.sdk.error.GPCException;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Uploads the game's resources to the upload service and keeps a record of each: the pictures the
 * player picks (through the system's picker, or the in-app photo screen), or one local file the
 * game names.
 */
public class OPSResourceUploader implements ResourceUploader {
    /**
     * These values pick the path start takes: PICKER and PHOTO_SCREEN wait for a screen's answer,
     * while LOCAL_FILE does not.
     */
    static final int PICKER = 0;
    static final int PHOTO_SCREEN = 1;
    static final int LOCAL_FILE = 2;

    private final ResourceStorageModule module;
    private final Activity activity;
    private final int source;
    private final OPSImageUploaderConfiguration configuration;
    private final String id;
    private final String filePath;
    /**
     * A per-instance key that the screens pass back to the module's getResourceUploader to find
     * this uploader.
     */
    private final String key = UUID.randomUUID().toString();
    /**
     * start must run before any callback, since each callback reports through this field.
     */
    private OnUploadListener listener;

    public interface OnUploadListener {
        void onFinished(List<OPSResourceTask> tasks);

        void onCancel();

        void onFailure(GPCException e);
    }

    OPSResourceUploader(ResourceStorageModule module, Activity activity, int source,
                        OPSImageUploaderConfiguration configuration, String id, String filePath) {
        this.module = module;
        this.activity = activity;
        this.source = source;
        this.configuration = configuration;
        this.id = id;
        this.filePath = filePath;
    }

    public void start(OnUploadListener listener) {
        this.listener = listener;
        if (source == LOCAL_FILE) {
            final File file = new File(filePath);
            // The local file is wrapped in one PhotoModel so it takes the same upload path as
            // picked pictures. It does not pass through processPhotos' size filter.
            ExcutorUtils.execute(() -> upload(new ArrayList<>(Collections.singletonList(
                    new PhotoModel(file.getName(), filePath, filePath, "image", file.length())))));
            return;
        }
        // Registered before the screen opens, so the screen can look the uploader up by key.
        module.register(key, this);
        int limit = configuration.getMaximumSelectionCount();
        if (source == PHOTO_SCREEN) {
            PhotoUploadController.startWithLimit(activity, key, limit);
        } else if (limit == 1) {
            PickerController.startSingle(activity, key);
        } else {
            PickerController.startWithLimit(activity, key, limit);
        }
    }

    /**
     * Pictures over the configuration's size are left out.
     */
    @Override
    public ArrayList<PhotoModel> processPhotos(ArrayList<PhotoModel> photos) {
        ArrayList<PhotoModel> kept = new ArrayList<>();
        for (PhotoModel photo : photos) {
            // A photo is kept only when QuotaLimits.isWithinLimit accepts its size against the
            // configured maximum in kilobytes. The result may be empty.
            if (QuotaLimits.isWithinLimit(photo.getSize(), configuration.getMaximumUploadSizeKb())) {
                kept.add(photo);
            }
        }
        return kept;
    }

    @Override
    public void onResult(final ArrayList<PhotoModel> photos) {
        module.unregister(key);
        // A null list means the screen was cancelled. An empty list still goes to upload and
        // finishes with no tasks.
        if (photos == null) {
            listener.onCancel();
        } else {
            ExcutorUtils.execute(() -> upload(photos));
        }
    }

    @Override
    public void onFailure() {
        module.unregister(key);
        listener.onFailure(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.LOCAL_DATA_INVALID_ERROR), "pick failed"));
    }

    @Override
    public void onExceedLimit() {
        module.unregister(key);
        listener.onFailure(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.LOCAL_DATA_INVALID_ERROR), "too many picked"));
    }

    private void upload(List<PhotoModel> photos) {
        final List<OPSResourceTask> tasks = new ArrayList<>();
        // A one-slot array, because the anonymous listener can only assign through a final
        // reference.
        final GPCException[] failure = new GPCException[1];
        // The loop ends at the first failure, and later photos are never sent.
        for (int i = 0; i < photos.size() && failure[0] == null; i++) {
            // With no id, each task gets a random UUID. With one photo, it gets the id itself.
            // With several photos it gets the id plus an index, so id g with three photos gives
            // g_0, g_1 and g_2.
            String taskId = id == null ? UUID.randomUUID().toString() : photos.size() == 1 ? id : id + "_" + i;
            final OPSResourceTask task = new OPSResourceTask(taskId, photos.get(i).getPath());
            // The lines after this call read failure[0] and the task straight away. They see the
            // listener's results only if it has run by the time the call returns.
            new UploadResourceService(activity).uploadImageResource(new UploadFileInfoJ(photos.get(i)),
                    new UploadResourceService.OnUploadResourceListener() {
                        public void onFailure(GPCException e) {
                            failure[0] = e;
                        }

                        public void onFileException(GPCException e) {
                            failure[0] = e;
                        }

                        public void onFinished(String result) {
                            try {
                                JSONObject data = new JSONObject(result).getJSONObject("data");
                                // aid is optional but url is required. A reply without data or url
                                // becomes a remote data format error.
                                task.uploaded(data.optString("aid"), data.getString("url"));
                            } catch (Exception e) {
                                failure[0] = GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR));
                            }
                        }

                        public void onProgress(float progress) {
                        }
                    });
            // Only successful uploads are recorded, keyed by the task id.
            if (failure[0] == null) {
                DBResource record = new DBResource();
                record.setFileKey(task.getId());
                record.setResourceId(task.getResourceId());
                record.setLocalPath(task.getLocalPath());
                record.setStatusStr("uploaded");
                // Local files are recorded as BLUEPRINT and picked pictures as IMAGE.
                record.setType(source == LOCAL_FILE ? OPSUploadType.BLUEPRINT : OPSUploadType.IMAGE);
                module.getDao().insert(record);
                tasks.add(task);
            }
        }
        // On failure, the tasks already uploaded and recorded are not reported; the listener gets
        // only the error.
        if (failure[0] != null) {
            listener.onFailure(failure[0]);
        } else {
            listener.onFinished(tasks);
        }
    }
}
