package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system's picker for a web page or a photo screen and turns its answer into a
 * PickResult. Pictures asked for alone come back typed "image".
 */
public class PickerManager {
    private final boolean intentModel;
    private final IntentMediaPicker picker;
    private boolean imagesOnly;

    public PickerManager(boolean intentModel, Activity activity) {
        this.intentModel = intentModel;
        this.picker = new IntentMediaPicker(activity) {
            @Override
            public boolean isFormatValid(String mimeType, String extension) {
                // The system's picker also offers videos; where pictures alone were asked for,
                // a video is a wrong format.
                return super.isFormatValid(mimeType, extension) && (!imagesOnly || mimeType.contains("image"));
            }
        };
    }

    public void pickupImage(int limit, String itemId, String configuration) {
        imagesOnly = true;
        pick(limit);
    }

    public void pickupMedia(int limit, String itemId, String configuration) {
        imagesOnly = false;
        pick(limit);
    }

    private void pick(int limit) {
        picker.setMaxCount(limit);
        if (limit == 1) {
            picker.pickUpSingle();
        } else {
            picker.pickUpMultiple();
        }
    }

    /**
     * Null when the result isn't the picker's.
     */
    public PickResult onActivityResult(int requestCode, int resultCode, Intent data) {
        PickResult result = picker.onActivityResult(requestCode, resultCode, data);
        if (result != null && imagesOnly) {
            result.setType("image");
        }
        return result;
    }

    /**
     * The system's pickers grant access to what they return, so no permission is asked for.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
