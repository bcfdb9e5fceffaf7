/*
 * Gets a VK access token for Unity. fetchToken stores the listener in a static field and starts
 * this activity from Unity's current activity. onCreate creates a VK login launcher and launches
 * it with the offline, wall and photos scopes. The callback maps success to RESULT_OK with the
 * access token, a cancelled failure to RESULT_CANCELED with an empty token, and any other failure
 * to RESULT_OK with an empty token, then finishes the activity.
 */
package com.garbelix.sdk.unity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GetVKAccountTokenProxyActivity extends ComponentActivity {

    private static final String TAG = "GetVKAccountToken";
    /**
     * Static so fetchToken can pass it to the instance Android creates; a later fetchToken call
     * replaces it.
     */
    private static GPCVKLoginUtils.VKAccountTokenListener vkAccountTokenListener;
    private ActivityResultLauncher<Collection<VKScope>> activityResultLauncher;
    private ProgressDialog mProgress;

    public static void fetchToken(GPCVKLoginUtils.VKAccountTokenListener listener){
        Log.i(TAG,"fetchToken");
        vkAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.setClass(UnityPlayer.currentActivity, GetVKAccountTokenProxyActivity.class);
        // Plain startActivity: nothing is returned to the Unity activity, and the token reaches
        // the caller only through the listener.
        UnityPlayer.currentActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();

        Log.i(TAG,"onCreate");

        showAccountPicker();
    }

    // The dialog is created but never shown
    private void showLoading() {
        mProgress = new ProgressDialog(this);
        mProgress.isShowing();
    }

    private void hideLoading() {
        mProgress.isShowing();
    }

    /**
     * Display available accounts
     */
    private void showAccountPicker() {
        activityResultLauncher = VK.login(this, new ActivityResultCallback<VKAuthenticationResult>() {
            @Override
            public void onActivityResult(VKAuthenticationResult vkAuthenticationResult) {
                if (vkAuthenticationResult instanceof VKAuthenticationResult.Success) {
                    // Do success action
                    Log.i(TAG,"VKAuthenticationResult.Success");
                    vkAccountTokenListener.onComplete(Activity.RESULT_OK, ((VKAuthenticationResult.Success) vkAuthenticationResult).getToken().getAccessToken());
                } else if (((VKAuthenticationResult.Failed) vkAuthenticationResult).getException().isCanceled()) {
                    vkAccountTokenListener.onComplete(Activity.RESULT_CANCELED, "");
                    Log.i(TAG,"VKAuthenticationResult.CANCELED");
                } else{
                    // Do fail action
                    Log.i(TAG,"VKAuthenticationResult.fail");
                    vkAccountTokenListener.onComplete(Activity.RESULT_OK, "");
                }
                GetVKAccountTokenProxyActivity.this.finish();
            }
        });

        // These scopes are the launcher's input, so this list is what sets the permissions
        // requested at login.
        List<VKScope> scopes = Arrays.asList(VKScope.OFFLINE, VKScope.WALL, VKScope.PHOTOS);

        activityResultLauncher.launch(scopes);
    }
}
