/*
 * Maps SDK permission codes such as "CAMERA" to Android runtime permission names, and runs a
 * one-permission request flow against the current Unity activity. requestPermission stores the
 * listener, request code and SDK code in instance fields, then asks the platform.
 * onRequestPermissionsResult must be forwarded from the activity's permission callback; it reads
 * those fields to decide which listener method to call. Denials are told apart by the system
 * rationale flag plus a per-permission boolean kept in the "PermissionsHelper" SharedPreferences
 * file, so a first "don't ask again" and a later one give different callbacks. The code table is
 * static and shared by every instance, and both the constructor and addPermission write to it.
 */
package com.garbelix.wrapper.sdk.permissions;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionsHelper {
    private static final String TAG = "PermissionsHelper";

    /**
     * key -> sdk hard code
     * value -> platform permission name
     */
    private static Map<String, String> permissionsMap = new HashMap<String, String>();

    /**
     * These three fields describe the one request in flight. A second requestPermission before the
     * result arrives overwrites all of them, so only the latest listener is notified.
     */
    private OnRequestPermissionResultListener currentOnRequestPermissionResultListener;
    private int currentRequestCode;
    private String currentPermission;

    /**
     * Each construction re-puts the two built-in entries into the shared static map. A custom
     * mapping added earlier with addPermission under "CAMERA" or "POST_NOTIFICATIONS" is therefore
     * replaced whenever a new helper is created.
     */
    public PermissionsHelper() {
        permissionsMap.put("CAMERA", android.Manifest.permission.CAMERA);
        permissionsMap.put("POST_NOTIFICATIONS", android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * onRequestPermissionsResult calls exactly one of these per matching result. requestPermission
     * also calls onPermissionGranted directly, without any prompt, when the code is empty or
     * unmapped.
     */
    public interface OnRequestPermissionResultListener {
        void onPermissionGranted();                        // 权限申请成功,已授权
        void onPermissionDenied();                         // 用户拒绝了权限的申请，但下次还可以询问
        void onPermissionDeniedAndNoAsked();               // 用户拒绝了权限的申请，同时“不再提示”！不会再提示用户
        void onGotoPermissionSettingPage();                // 用户已选择“不再提示”后再次申请，需前往设置页面开启权限
    }

    /**
     * Results for other request codes are ignored. When the arrays are not exactly one entry long,
     * or no permission is tracked, the request was cancelled and the listener is told "denied".
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == currentRequestCode) {
            // If request is cancelled, the result arrays are empty.

            if (grantResults.length == 1 && !TextUtils.isEmpty(currentPermission)) {

                // Mode 0 is Context.MODE_PRIVATE. Flags are keyed by the platform permission name
                // from the result array, and a missing key defaults to true, meaning no permanent
                // denial has been recorded yet.
                SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("PermissionsHelper", 0);
                // The flag is read before the branches below overwrite it, so isFirstRequest
                // reflects the state left by the previous result.
                boolean isFirstRequest = sharedPreferences.getBoolean(permissions[0], true);

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限申请成功
                    currentOnRequestPermissionResultListener.onPermissionGranted();
                } else {
                    // After a denial, a true rationale flag means the app may still ask again, so
                    // the stored flag is reset to true. A false flag is taken as "don't ask
                    // again".
                    if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissionsMap.get(currentPermission))) {
                        // 用户拒绝了权限的申请，但下次还可以询问
                        sharedPreferences.edit().putBoolean(permissions[0], true).commit();
                        currentOnRequestPermissionResultListener.onPermissionDenied();
                    } else {
                        // 用户拒绝了权限的申请，同时“不再提示”！不会再提示用户
                        sharedPreferences.edit().putBoolean(permissions[0], false).commit();
                        // Example: on the first permanent denial the flag is absent, so
                        // isFirstRequest is true, onPermissionDeniedAndNoAsked fires and false is
                        // stored. On the next denied result the flag reads false, so
                        // onGotoPermissionSettingPage fires instead.
                        if (isFirstRequest) {
                            currentOnRequestPermissionResultListener.onPermissionDeniedAndNoAsked();
                        } else {
                            currentOnRequestPermissionResultListener.onGotoPermissionSettingPage();
                        }
                    }
                }
            } else {
                currentOnRequestPermissionResultListener.onPermissionDenied();
            }
        }
    }

    /**
     * Returns true only when the SDK code is mapped and the mapped Android permission is granted.
     * An empty or unknown code gives false here, while requestPermission reports the same input as
     * granted.
     */
    public boolean hasPermission(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        } else {
            // not find permission
            if (!permissionsMap.containsKey(permission)) {
                return false;
            }
            // check permissions of app
            int permissionRet = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionsMap.get(permission));
            if (permissionRet != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The listener is stored first so that the early exits below can call it. An unmapped code is
     * only logged and then reported as granted, without a prompt.
     */
    public void requestPermission(String permission, int requestCode, OnRequestPermissionResultListener onRequestPermissionResultListener) {
        currentOnRequestPermissionResultListener = onRequestPermissionResultListener;
        // check permission param
        if (TextUtils.isEmpty(permission)) {
            currentOnRequestPermissionResultListener.onPermissionGranted();
            return;
        }
        // add platform permission to list
        List<String> platformPermissionList = new ArrayList<String>();
        if (permissionsMap.containsKey(permission)) {
            platformPermissionList.add(permissionsMap.get(permission));
        } else {
            LogUtils.w(TAG, "has not permission:" + permission);
        }
        // check
        if (platformPermissionList.size() == 0) {
            currentOnRequestPermissionResultListener.onPermissionGranted();
            return;
        }
        // The list holds at most one entry, so the platform sees a single permission, matching the
        // length-1 check in onRequestPermissionsResult.
        String[] permissions = new String[]{platformPermissionList.get(0)};
        // call platform request
        Iterator<String> iter = platformPermissionList.iterator();
        while(iter.hasNext()){
            LogUtils.d(TAG, "request platformPermission:" + iter.next());
        }
        // These are stored just before the platform call so the result callback can match the code
        // and look up the Android name through currentPermission.
        currentRequestCode = requestCode;
        currentPermission = permission;
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, requestCode);
    }

    /**
     * add customer sdk hard code permission setting
     * @param gpcPermissionType sdk
     * @param androidPermissionType android permission type
     */
    public static void addPermission(String gpcPermissionType, String androidPermissionType) {
        // The map is static, so the mapping applies to every helper instance, and an existing key
        // is overwritten; creating a new helper afterwards restores the two built-in keys.
        permissionsMap.put(gpcPermissionType, androidPermissionType);
    }
}
