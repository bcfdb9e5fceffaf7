/*
 * Base screen whose subclasses fill in the hooks: init runs last in onCreate, and the on...
 * methods and gotoAuthorize receive the player's actions. initPhotoData loads the list; onCreate
 * does not call it itself. A tap or long press first copies the picture into the cache, and only
 * successful copies are handed on. uris and names stay index-aligned with the list rows.
 */
package com.garbelix.photoselector.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brateno.R;
import com.garbelix.photoselector.base.BaseActivity;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.PickedFiles;
import com.garbelix.wrapper.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app photo screen: the device's pictures in a list. A tap picks one picture, a long press
 * marks several for Done; Cancel leaves. The tip asks for access to all pictures when the player
 * allowed only some.
 */
public class PhotoSelectorBaseActivity extends BaseActivity {
    private static final String TAG = "PhotoSelectorBaseActivity";
    /**
     * Row i shows names[i] and picks uris[i]; both lists are rebuilt together.
     */
    private final List<Uri> uris = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Long-pressed copies for Done, in press order; pressing a picture twice copies and adds it
     * twice, and nothing here clears the list.
     */
    private final ArrayList<PhotoModel> marked = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView authorizeTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ops_a_activity_photo_selector);
        authorizeTip = findViewById(R.id.tv_authorize_tip);
        authorizeTip.setOnClickListener(v -> gotoAuthorize(v, authorizeTip.getText().toString()));
        findViewById(R.id.bt_photo_cancel).setOnClickListener(v -> onPhotoSelectCancel());
        // Done hands over a copy, so the receiver's changes leave marked untouched.
        findViewById(R.id.bt_photo_done).setOnClickListener(v -> onPhotoSelectFinish(new ArrayList<>(marked)));
        ListView list = findViewById(R.id.lv_photos);
        // The adapter reads names directly, so it must be notified after names changes.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Copies on the UI thread; a failed copy is logged and the tap ignored.
            PhotoModel photo = copy(position);
            if (photo != null) {
                onPhotoSelected(photo);
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            PhotoModel photo = copy(position);
            if (photo != null) {
                marked.add(photo);
            }
            // Returning true consumes the long press, so no tap follows it.
            return true;
        });
        init();
    }

    public void init() {
    }

    /**
     * Reads the device's pictures, newest first.
     */
    public void initPhotoData() {
        // Cleared first, so a reload replaces the rows rather than appending.
        uris.clear();
        names.clear();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty; on a query error the rows read so far are kept.
            while (cursor != null && cursor.moveToNext()) {
                // The content uri is built from the row id, e.g. id 42 gives the external images
                // uri ending in /42.
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "initPhotoData", e);
        }
        // Runs even after an error, so the list shows whatever was read.
        adapter.notifyDataSetChanged();
    }

    /**
     * A copy of the picture in the app's cache, for upload.
     */
    private PhotoModel copy(int position) {
        File file;
        try {
            // Any exception is caught, so a failed copy returns null instead of ending the screen.
            file = PickedFiles.copy(this, uris.get(position), names.get(position));
        } catch (Exception e) {
            LogUtils.e(TAG, "copy", e);
            return null;
        }
        // The size is the copy's length in bytes, and the type is always image here.
        return new PhotoModel(names.get(position), file.getAbsolutePath(), uris.get(position).toString(), "image", file.length());
    }

    public void gotoAuthorize(View view, String text) {
    }

    public void showAuthorizeTip() {
        authorizeTip.setVisibility(View.VISIBLE);
    }

    public void hideAuthorizeTip() {
        authorizeTip.setVisibility(View.GONE);
    }

    public void onPhotoSelectCancel() {
    }

    public void onPhotoSelected(PhotoModel photo) {
    }

    public void onPhotoSelectFinish(ArrayList<PhotoModel> photos) {
    }
}
