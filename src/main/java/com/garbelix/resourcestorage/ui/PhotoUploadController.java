/*
 * An Activity that lets the user pick photos from the gallery view in PhotoSelectorBaseActivity,
 * gated by an image-permission request. init reads the limit and uploader key from the launch
 * Intent, looks up a ResourceUploader for that key, and asks for media permission. Photos are
 * loaded only after permission is granted. A single tap goes to the crop screen, whose result
 * returns through onActivityResult. A finished multi-selection is processed on a background
 * executor. Every outcome (result, null on cancel or denial, or onExceedLimit) is reported to the
 * uploader, if there is one, and the activity then finishes.
 */
package com.garbelix.resourcestorage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.operations.permision.GPCEasyPermission;
import com.garbelix.operations.permision.GPCMediaPermissionType;
import com.garbelix.operations.permision.listener.OnRequestPermissionResultHandleListener;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.ops.ListUtils;
import com.garbelix.ops.ResourceUploader;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorBaseActivity;
import com.garbelix.photoselector.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * 照片管理-入口
 */
public class PhotoUploadController extends PhotoSelectorBaseActivity {
    public static final String TAG = "PhotoUploadController";

    /**
     * Replaced in init by the limit_select_count extra. When that extra is missing, the same
     * constant default applies.
     */
    public int limitSelectCount = Constant.PhotoUpload.LIMIT_COUNT;

    /**
     * Null when no uploader is registered for the key. Each use is guarded, so results are then
     * dropped silently.
     */
    public ResourceUploader uploader;

    public GPCEasyPermission permission;

    public String uploaderKey;

    public static void startDefault(Activity cxt, String uploaderKey) {
        startWithLimit(cxt, uploaderKey, Constant.PhotoUpload.LIMIT_COUNT);
    }

    public static void startSingle(Activity cxt, String uploaderKey) {
        launch(cxt, "3", uploaderKey, 1);
    }

    public static void startWithLimit(Activity cxt, String uploaderKey, int limitCount) {
        launch(cxt, "0", uploaderKey, limitCount);
    }

    /**
     * Started with startActivity, not for a result: outcomes reach the caller through the
     * ResourceUploader found by uploaderKey, not through setResult. The TYPE extra is written
     * here, but init reads only the limit and the key.
     */
    public static void launch(Activity cxt, String type, String uploaderKey, int limitCount) {
        Intent intent = new Intent();
        intent.setClass(cxt, PhotoUploadController.class);
        intent.putExtra("limit_select_count", limitCount);
        intent.putExtra("TYPE", type);
        intent.putExtra("UPLOADER_KEY", uploaderKey);
        cxt.startActivity(intent);
    }

    @Override
    public void gotoAuthorize(View view, String text) {
        // Requests the permission right away, unlike initPermission, which calls
        // requestMediaPermission.
        permission.requestMediaPermissionImmediately(PhotoUploadController.this,
                GPCMediaPermissionType.ONLY_IMAGE, Constant.ACTIVITY_RESULT_CODE.REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void init() {
        super.init();
        LogUtils.d(TAG, "init");
        // The limit and the uploader are set before initPermission, because the grant and denial
        // callbacks use them.
        uploaderKey = getIntent().getStringExtra("UPLOADER_KEY");
        limitSelectCount = getIntent().getIntExtra("limit_select_count", Constant.PhotoUpload.LIMIT_COUNT);
        LogUtils.d(TAG, "uploadKey:" + uploaderKey);
        uploader = ModulesManager.getResourceStorageModule().getResourceUploader(uploaderKey);
        initPermission();
        ImageLoaderHelper.initImageLoader(this);
    }

    public final void initPermission() {
        permission = new GPCEasyPermission.Builder()
                .requestPermissionResultHandleListener(new OnRequestPermissionResultHandleListener() {
                    @Override
                    public void onGotoPermissionSettingPage(Activity activity, int requestCode, List<String> perms) {
                        LogUtils.i(TAG, "onGotoPermissionSettingPage");
                    }

                    @Override
                    public void onPermissionGranted(Activity activity, int requestCode, List<String> perms) {
                        LogUtils.i(TAG, "onPermissionGranted");
                        // 具备完整图片访问权限时隐藏授权提示，否则显示授权提示
                        if (getPermission(PhotoUploadController.this).isFullAccessImage(PhotoUploadController.this)) {
                            hideAuthorizeTip();
                        } else {
                            showAuthorizeTip();
                        }
                        // 权限赋予后，才开始加载照片
                        loadPhotoData(PhotoUploadController.this);
                    }

                    @Override
                    public void onPermissionDenied(Activity activity, int requestCode, List<String> perms) {
                        LogUtils.i(TAG, "onPermissionDenied");
                        // Denial is reported to the uploader as a null result, the same as a
                        // cancel.
                        deliverResult(PhotoUploadController.this, null);
                        PhotoUploadController.this.finish();
                    }

                    @Override
                    public void onPermissionDeniedAndNoAsked(Activity activity, int requestCode, List<String> perms) {
                        LogUtils.i(TAG, "onPermissionNoAsked");
                        deliverResult(PhotoUploadController.this, null);
                        PhotoUploadController.this.finish();
                    }
                })
                .build();
        // 检测权限，如果没有赋予权限则会申请权限
        permission.requestMediaPermission(PhotoUploadController.this,
                GPCMediaPermissionType.ONLY_IMAGE, Constant.ACTIVITY_RESULT_CODE.REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen returns the photos serialized under TAG. PickerController reads them
        // under the same literal key.
        if (Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                final Bundle bundle = data.getExtras();
                final ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) bundle.getSerializable(TAG);
                // exceedsLimit has already finished the activity, so returning skips
                // finishWithResult and the uploader never gets onResult.
                if (exceedsLimit(photos)) {
                    return;
                }
                finishWithResult(photos);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        // 系统权限授权结果，回调到PhotoSelectorBaseActivity
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        // 此处是授权过程，回调到permission
        permission.handlePermissionResult(this, requestCode, perms, grantResults);
    }

    @Override
    public void onPhotoSelectCancel() {
        super.onPhotoSelectCancel();
        // A cancelled selection is reported as a null result.
        finishWithResult(null);
    }

    @Override
    public void onPhotoSelected(PhotoModel photo) {
        super.onPhotoSelected(photo);
        // A single photo goes to the crop screen. Its result returns to onActivityResult with
        // PHOTO_SELECT_CROP.
        PhotoCropController.startCrop(this, photo);
    }

    @Override
    public void onPhotoSelectFinish(final ArrayList<PhotoModel> photos) {
        super.onPhotoSelectFinish(photos);
        if (exceedsLimit(photos)) {
            return;
        }
        // processPhotos and the final finish run on ExcutorUtils, not in this callback.
        // finishWithResult is therefore called from that executor's thread.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<PhotoModel> resultPhotos = transformPhotos(photos);
                deliverResult(PhotoUploadController.this, resultPhotos);
            }
        });
    }

    public ArrayList<PhotoModel> transformPhotos(ArrayList<PhotoModel> photos) {
        // Without an uploader for the key the photos stay as picked; no one hears of them.
        return uploader == null ? photos : uploader.processPhotos(photos);
    }

    /**
     * The uploader hears the result before finish. A null result stands for a cancel or a denied
     * permission.
     */
    public final void finishWithResult(ArrayList<PhotoModel> result) {
        if (uploader != null) {
            uploader.onResult(result);
        }
        finish();
    }

    /**
     * Static forwarders that the anonymous permission listener calls on the enclosing instance.
     */
    public static void deliverResult(PhotoUploadController currentInstance, ArrayList<PhotoModel> result) {
        currentInstance.finishWithResult(result);
    }

    public static void loadPhotoData(PhotoUploadController currentInstance) {
        currentInstance.initPhotoData();
    }

    public static GPCEasyPermission getPermission(PhotoUploadController currentInstance) {
        return currentInstance.permission;
    }

    /**
     * @param result 选择结果
     * @return true: 超过limitCount
     */
    public final boolean exceedsLimit(List<PhotoModel> result) {
        // Whether the list is over the limit is decided by ListUtils.hasIndex with
        // limitSelectCount. On true, the uploader receives onExceedLimit instead of onResult and
        // the activity finishes, so every caller must return at once.
        if (ListUtils.hasIndex(result, limitSelectCount)) {
            LogUtils.e(TAG, "picker result exceeds limitSelectCount: " + limitSelectCount);
            if (uploader != null) {
                uploader.onExceedLimit();
            }
            PhotoUploadController.this.finish();
            return true;
        }
        return false;
    }
}
