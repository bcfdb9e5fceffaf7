// Stand-in for the VK SDK (com.vk.api.sdk.VK), a sign-in service: login opens VK's sign-in screen,
// outside the app, for a result; answered OK it gives an access token made on this machine,
// answered otherwise a cancel.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthException;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;

import java.util.Collection;
import java.util.UUID;

public class VK {
    public static ActivityResultLauncher<Collection<VKScope>> login(ComponentActivity activity,
            ActivityResultCallback<VKAuthenticationResult> callback) {
        return activity.registerForActivityResult(new ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
            @Override
            public Intent createIntent(Context context, Collection<VKScope> scopes) {
                return new Intent("com.vk.auth.SIGN_IN").setPackage("com.vkontakte.android")
                        .putExtra("scopes", scopes.toString());
            }

            @Override
            public VKAuthenticationResult parseResult(int resultCode, Intent intent) {
                if (resultCode == Activity.RESULT_OK) {
                    return new VKAuthenticationResult.Success(new VKAccessToken("vk-token-" + UUID.randomUUID()));
                }
                return new VKAuthenticationResult.Failed(new VKAuthException(true));
            }
        }, callback);
    }
}
