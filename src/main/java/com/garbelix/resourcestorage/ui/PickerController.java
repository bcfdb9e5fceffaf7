/*
 * An Activity that hands image picking to PickerManager and reports the outcome to a
 * ResourceUploader looked up by the key in its launch Intent. Its context is wrapped in the locale
 * from I18NHelper. The first onResume opens the picker. onActivityResult then routes the outcome:
 * a cancel becomes onResult(null), a failure becomes onFailure, and an over-limit pick becomes
 * onExceedLimit. A type "0" pick is processed in the background, and any other type sends its
 * first photo to the crop screen, whose result comes back here. Each branch that reports to the
 * uploader also finishes the activity.
 */
package com.garbelix.resourcestorage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.operations.base.picker.PickResult;
import com.garbelix.operations.base.picker.PickerManager;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.ops.ListUtils;
import com.garbelix.ops.ResourceUploader;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.garbelix.photoselector.util.LanguageUtils;
import com.brateno.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickerController extends Activity {
    public static final String TAG = "PickerController";

    /**
     * Replaced in onCreate. When the extra is missing the limit becomes 9, not this 3.
     */
    public int limitSelectCount = 3;
    public String type;
    public String uploaderKey;

    public ResourceUploader uploader;
    public PickerManager pickerManager;

    /**
     * onResume runs again when the picker returns, so this flag keeps the picker from opening a
     * second time.
     */
    public boolean started = false;

    public static void startDefault(Activity cxt, String uploaderKey) {
        startWithLimit(cxt, uploaderKey, Constant.PhotoUpload.LIMIT_COUNT);
    }

    public static void startSingle(Activity cxt, String uploaderKey) {
        launch(cxt, "3", uploaderKey, 1);
    }

    public static void startWithLimit(Activity cxt, String uploaderKey, int limitCount) {
        launch(cxt, "0", uploaderKey, limitCount);
    }

    public static void launch(Activity cxt, String type, String uploaderKey, int limitCount) {
        Intent intent = new Intent();
        intent.setClass(cxt, PickerController.class);
        intent.putExtra("limit_select_count", limitCount);
        intent.putExtra("TYPE", type);
        intent.putExtra("UPLOADER_KEY", uploaderKey);
        cxt.startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        try {
            Locale locale = I18NHelper.getLocaleByCurrentI18NItem();
            // If the locale lookup or wrapping throws, the original context is attached so the
            // activity can still start, without the language override.
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, locale));
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_picker);
        limitSelectCount = getIntent().getIntExtra("limit_select_count", 9);
        type = getIntent().getStringExtra("TYPE");
        uploaderKey = getIntent().getStringExtra("UPLOADER_KEY");
        LogUtils.i(TAG, "onCreate type:" + type + ", limitSelectCount:" + limitSelectCount);
        LogUtils.d(TAG, "uploadKey:" + uploaderKey);
        ImageLoaderHelper.initImageLoader(this);
        pickerManager = new PickerManager(true, this);
        uploader = ModulesManager.getResourceStorageModule().getResourceUploader(uploaderKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        if (!started) {
            pickerManager.pickupImage(limitSelectCount, "1", "");
            started = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LogUtils.i(TAG, "onActivityResult requestCode:" + requestCode);
            // A null result from pickerManager sends control to the crop-result branch below.
            final PickResult result = pickerManager.onActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getStatus() == PickResult.Status.CANCEL) {
                    LogUtils.i(TAG, "pick CANCEL.");
                    if (uploader != null) {
                        uploader.onResult(null);
                    }
                    finish();
                } else if (result.getStatus() == PickResult.Status.FAILURE) {
                    LogUtils.i(TAG, "pick FAILURE.");
                    if (uploader != null) {
                        uploader.onFailure();
                    }
                    finish();
                } else if (exceedsLimit(result.getPhotoModels())) {
                    return;
                } else {
                    LogUtils.i(TAG, "pickResult:" + (result.getPhotoModels() == null ? 0 : result.getPhotoModels().size()) + ",type:" + type);
                    // Type "0", as set by startDefault and startWithLimit, processes all picked
                    // photos off the main thread. Any exception there is logged, and finish still
                    // runs on the executor thread.
                    if ("0".equals(type)) {
                        ExcutorUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ArrayList<PhotoModel> selectPhotos = getUploader(PickerController.this).processPhotos(result.getPhotoModels());
                                    if (getUploader(PickerController.this) != null) {
                                        getUploader(PickerController.this).onResult(selectPhotos);
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "", e);
                                }
                                finish();
                            }
                        });
                    } else {
                        // Any other type, such as "3" from startSingle, crops only the first
                        // photo. An empty or null list is reported as a failure, not as a cancel.
                        if (result.getPhotoModels() == null || result.getPhotoModels().size() == 0) {
                            LogUtils.e(TAG, "pick result is null or size is 0.");
                            if (uploader != null) {
                                uploader.onFailure();
                            }
                            finish();
                            return;
                        }
                        PhotoCropController.startCrop(this, result.getPhotoModels().get(0));
                    }
                }
            } else {
                if (Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP == requestCode) {
                    if (Activity.RESULT_OK == resultCode) {
                        try {
                            final Bundle bundle = data.getExtras();
                            // This key literal matches PhotoUploadController.TAG, under which the
                            // crop screen stores its photos.
                            final ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) bundle.getSerializable("PhotoUploadController");
                            // On true, exceedsLimit has already finished the activity, so
                            // returning skips the finish below.
                            if (exceedsLimit(photos)) {
                                return;
                            }
                            if (uploader != null) {
                                uploader.onResult(photos);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                        }
                    } else {
                        // A crop that does not end with RESULT_OK is reported as a null result,
                        // like a cancel.
                        if (uploader != null) {
                            uploader.onResult(null);
                        }
                    }
                    finish();
                }
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "", t);
        }
    }

    /**
     * @param result 选择结果
     * @return true: 超过limitCount
     */
    public final boolean exceedsLimit(List<PhotoModel> result) {
        // Same rule as in PhotoUploadController: on true the uploader gets onExceedLimit, the
        // activity finishes, and the caller must return.
        if (ListUtils.hasIndex(result, limitSelectCount)) {
            LogUtils.e(TAG, "picker result exceeds limitSelectCount: " + limitSelectCount);
            if (uploader != null) {
                uploader.onExceedLimit();
            }
            PickerController.this.finish();
            return true;
        }
        return false;
    }

    /**
     * Static accessor that the background Runnable uses to reach the uploader.
     */
    public static ResourceUploader getUploader(PickerController controller) {
        return controller.uploader;
    }
}
