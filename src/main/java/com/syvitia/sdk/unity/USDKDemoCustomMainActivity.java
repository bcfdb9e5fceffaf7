/*
 * Unity host activity that leaves fullscreen mode each time it resumes and shuts the Unity player
 * down before it is destroyed.
 */
package com.syvitia.sdk.unity;

import android.view.WindowManager;

import com.syvitia.wrapper.unity.USDKActivity;

public class USDKDemoCustomMainActivity extends USDKActivity {

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The views are cleared and the player is quit before super.onDestroy runs.
        mUnityPlayer.removeAllViews();
        mUnityPlayer.quit();
        super.onDestroy();
    }
}
