/*
 * Requests the image read permissions that suit the Android version and reports the outcome to the
 * single listener the Builder supplies. requestMediaPermission reports a grant at once when any
 * needed permission is already held; otherwise it asks the system. The activity must then pass the
 * system's answer to handlePermissionResult, which sorts the results into allowed and refused and
 * picks one listener callback.
 */
package com.garbelix.operations.permision;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garbelix.operations.permision.listener.OnRequestPermissionResultHandleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the permissions to read the player's pictures and tells the listener how it went. From
 * Android 14 a partial grant (the pictures the player chose) counts as granted, and
 * isFullAccessImage tells the two apart.
 */
public class GPCEasyPermission {
    private final OnRequestPermissionResultHandleListener listener;

    private GPCEasyPermission(Builder builder) {
        this.listener = builder.listener;
    }

    public static class Builder {
        private OnRequestPermissionResultHandleListener listener;

        public Builder requestPermissionResultHandleListener(OnRequestPermissionResultHandleListener listener) {
            this.listener = listener;
            return this;
        }

        public GPCEasyPermission build() {
            return new GPCEasyPermission(this);
        }
    }

    /**
     * From API 34 the set also holds the selected-photos permission, so a partial grant counts as
     * access; API 33 asks only for the media images permission, and older levels for the storage
     * read permission.
     */
    private static String[] permissions(GPCMediaPermissionType type) {
        if (Build.VERSION.SDK_INT >= 34) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static boolean granted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Granted at once when the player already allowed some of the pictures; asked otherwise.
     */
    public void requestMediaPermission(Activity activity, GPCMediaPermissionType type, int requestCode) {
        String[] permissions = permissions(type);
        // Holding any one permission is enough, so a player who allowed only some photos is not
        // asked again; the listener gets the whole requested list, not just the held permission.
        for (String permission : permissions) {
            if (granted(activity, permission)) {
                listener.onPermissionGranted(activity, requestCode, Arrays.asList(permissions));
                return;
            }
        }
        // The answer arrives later in the activity's permission result callback, which must
        // forward it to handlePermissionResult.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Asks again whatever was granted, so the player can allow more pictures.
     */
    public void requestMediaPermissionImmediately(Activity activity, GPCMediaPermissionType type, int requestCode) {
        // Skips the held check, so on API 34 the system picker shows again and the player can
        // widen the selection.
        activity.requestPermissions(permissions(type), requestCode);
    }

    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> allowed = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        // Bounding the loop by both arrays keeps mismatched lengths in range; an interrupted
        // request delivers empty arrays, leaving both lists empty and ending in onPermissionDenied
        // with an empty list.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? allowed : refused).add(permissions[i]);
        }
        // One allowed permission wins over any refusals, matching the partial-grant rule in
        // requestMediaPermission.
        if (!allowed.isEmpty()) {
            listener.onPermissionGranted(activity, requestCode, allowed);
        } else if (!refused.isEmpty() && !activity.shouldShowRequestPermissionRationale(refused.get(0))) {
            listener.onPermissionDeniedAndNoAsked(activity, requestCode, refused);
        } else {
            listener.onPermissionDenied(activity, requestCode, refused);
        }
    }

    public boolean isFullAccessImage(Activity activity) {
        // Index 0 is the media images permission on API 33 and later, which stays refused under a
        // partial grant; below 33 it is the storage read permission.
        return granted(activity, permissions(GPCMediaPermissionType.ONLY_IMAGE)[0]);
    }
}
