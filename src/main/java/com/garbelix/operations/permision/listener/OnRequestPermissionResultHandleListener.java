/*
 * Callbacks a permission request reports to, each given the activity, the request code and the
 * permissions concerned; GPCEasyPermission calls the granted and both denied ones.
 */
package com.garbelix.operations.permision.listener;

import android.app.Activity;

import java.util.List;

public interface OnRequestPermissionResultHandleListener {
    void onGotoPermissionSettingPage(Activity activity, int requestCode, List<String> perms);

    void onPermissionGranted(Activity activity, int requestCode, List<String> perms);

    void onPermissionDenied(Activity activity, int requestCode, List<String> perms);

    void onPermissionDeniedAndNoAsked(Activity activity, int requestCode, List<String> perms);
}
