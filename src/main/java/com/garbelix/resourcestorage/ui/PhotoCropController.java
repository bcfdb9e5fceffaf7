/*
 * A screen that shows a picked picture. On Done it cuts the centred square, saves it as a JPEG at
 * quality 90 among the picked files, and returns it as a one-element PhotoModel list under the
 * extra PhotoUploadController. startCrop launches it for a result with the crop request code.
 * Cancel, a picture that won't decode and a failed write each return RESULT_CANCELED.
 */
package com.garbelix.resourcestorage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.brateno.R;
import com.garbelix.operations.utils.Constant;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.PickedFiles;
import com.garbelix.wrapper.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the picked picture; Done answers its centre square (a new file) to the screen that
 * started it, under the key "PhotoUploadController", Cancel answers nothing.
 */
public class PhotoCropController extends Activity {
    private static final String TAG = "PhotoCropController";
    private static final String KEY_PHOTO = "photo";
    private PhotoModel photo;

    public static void startCrop(Activity activity, PhotoModel photo) {
        Intent intent = new Intent(activity, PhotoCropController.class);
        intent.putExtra(KEY_PHOTO, photo);
        activity.startActivityForResult(intent, Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ops_a_activity_photo_crop);
        photo = (PhotoModel) getIntent().getSerializableExtra(KEY_PHOTO);
        // The picture is decoded at full size. It is null if the file can't be decoded, which
        // leaves the view blank and makes Done cancel.
        final Bitmap picture = BitmapFactory.decodeFile(photo.getPath());
        ((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(picture);
        findViewById(R.id.bt_crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.bt_crop_done).setOnClickListener(v -> {
            PhotoModel cropped = crop(picture);
            if (cropped == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("PhotoUploadController", new ArrayList<>(Collections.singletonList(cropped))));
            }
            finish();
        });
    }

    private PhotoModel crop(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        // For a 4000x3000 picture the side is 3000 and the crop starts at x 500, y 0.
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        // newFile prefixes a nanosecond time, so repeated crops get distinct files.
        File file = PickedFiles.newFile(this, "crop.jpeg");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtils.e(TAG, "crop", e);
            return null;
        }
        // The result keeps the original picture's uri but the new file's path and size.
        return new PhotoModel(file.getName(), file.getAbsolutePath(), photo.getUri(), "image", file.length());
    }
}
