/*
 * Lets the user pick one or several images and videos from the system picker, then checks what
 * comes back. pickUpSingle and pickUpMultiple start the picker on the held activity under one of
 * two request codes. The host passes the result to onActivityResult, which accepts only those two
 * codes and turns the data into a PickResult through the base class's createPhotoModels.
 * getFileMaxSize, getType and isFormatValid judge each picked item by its MIME string. The
 * show*Error methods show localized toasts only while S_ALLOW_TOAST_FAILED is set.
 */
package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.operations.utils.Constant;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.operations.utils.OPSToastUtils;

public class IntentMediaPicker extends IntentBasePicker {

    private static final String TAG = "IntentMediaPicker";

    public IntentMediaPicker(Activity activity) {
        super(activity);
    }

    @Override
    public long getFileMaxSize(String name) {
        // A match anywhere in the name counts. "image/png" gets a fixed 104857600 bytes (100 ×
        // 1024 × 1024), while "video/mp4" falls back to currentMaxUploadSize from the base class.
        if (name.contains("image")) {
            return 104857600L;
        }
        return currentMaxUploadSize;
    }

    @Override
    public String getType(String name) {
        // This is a substring test, so "image/webp" gives "image" and every other name, such as
        // "video/mp4", gives "video".
        if (name.contains("image")) {
            return "image";
        }
        return "video";
    }

    @Override
    public boolean isFormatValid(String mimeType, String extension) {
        if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(extension)) {
            LogUtils.e(TAG, "mimeType or extension is empty");
            return false;
        }
        // Images pass unless the MIME type mentions gif or svg, so "image/jpeg" is accepted and
        // "image/gif" is rejected. Videos pass only when the extension contains "mp4", so
        // "video/quicktime" with "mov" fails. Any other family, such as "audio/mpeg", is rejected.
        if (mimeType.contains("image")) {
            if (mimeType.contains("gif")) {
                return false;
            }
            return !mimeType.contains("svg");
        }
        if (mimeType.contains("video")) {
            return extension.contains("mp4");
        }
        return false;
    }

    @Override
    public PickResult onActivityResult(int requestCode, int resultCode, Intent data) {
        // These are the two request codes that pickUpSingle and pickUpMultiple send, and any other
        // code gets null.
        if (requestCode != Constant.ACTIVITY_RESULT_CODE.PICK_UP_SINGLE_AUDIO &&
                requestCode != Constant.ACTIVITY_RESULT_CODE.PICK_UP_MULTIPLE_AUDIO) {
            return null;
        }
        PickResult pickResult = createPhotoModels(resultCode, data);
        // Both request codes label the result "video", whatever mix of items was picked.
        pickResult.setType("video");
        return pickResult;
    }

    @Override
    public void pickUpMultiple() {
        LogUtils.i(TAG, "pickUpMultiple");
        Intent intent;
        // On API 33 and above the photo picker is used, capped at
        // MediaStore.getPickImagesMaxLimit(), and none of the document-picker extras below are
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX,
                    MediaStore.getPickImagesMaxLimit());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            try {
                // If no app handles OPEN_DOCUMENT, the intent falls back to GET_CONTENT. If the
                // lookup itself throws, the error is logged and the current intent is kept.
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            intent.setType("*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // setFlags replaces any existing flags, so only the read-URI grant remains.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The request code must match the check in onActivityResult, or the result is ignored.
        activity.startActivityForResult(intent, Constant.ACTIVITY_RESULT_CODE.PICK_UP_MULTIPLE_AUDIO);
    }

    @Override
    public void pickUpSingle() {
        LogUtils.i(TAG, "pickUpSingle");
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without EXTRA_PICK_IMAGES_MAX, the photo picker returns a single item.
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            try {
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            intent.setType("*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Unlike pickUpMultiple, EXTRA_ALLOW_MULTIPLE is not set here, so the picker stays
                // single-select.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, Constant.ACTIVITY_RESULT_CODE.PICK_UP_SINGLE_AUDIO);
    }

    @Override
    public void showCountMaxError() {
        // When the flag is off the toast is silently skipped. The message text comes from
        // I18NHelper by key.
        if (!S_ALLOW_TOAST_FAILED) {
            return;
        }
        OPSToastUtils.sharedInstance().show(I18NHelper.getString("ops_a_send_file_error_for_intent_file_count_max"));
    }

    @Override
    public void showFileTooLargeError() {
        if (!S_ALLOW_TOAST_FAILED) {
            return;
        }
        OPSToastUtils.sharedInstance().show(I18NHelper.getString("ops_a_send_file_error_for_intent_file_too_large"));
    }

    @Override
    public void showFileFormatIllegalError() {
        if (!S_ALLOW_TOAST_FAILED) {
            return;
        }
        OPSToastUtils.sharedInstance().show(I18NHelper.getString("ops_a_send_file_error_for_intent_format_illegal"));
    }
}
