/*
 * Declares callbacks named after Android activity lifecycle events. Most take a Context and
 * Intent, while onCreate gets only the saved-state Bundle and onDestroy gets nothing.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IGPCBridgeUnityMainActivityLifeCycle {
    void onCreate(Bundle savedInstanceState);
    void onResume(Context context, Intent intent);
    void onPause(Context context, Intent intent);
    void onStop(Context context, Intent intent);
    void onStart(Context context, Intent intent);
    void onDestroy();
    void onNewIntent(Context context, Intent intent);
    /**
     * Carries the request code, result code and returned Intent, the same three values
     * Activity.onActivityResult receives.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
