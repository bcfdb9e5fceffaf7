// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service: the
// sign-in screen's answer carries its status (extra "googleSignInStatus"); an answer whose status
// is success gives an account made on this machine, any other answer the status or a cancel.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                : data.getIntExtra(GoogleSignInStatusCodes.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        if (status != GoogleSignInStatusCodes.SUCCESS) {
            return Tasks.forException(new ApiException(new Status(status)));
        }
        // Always has an id token; the library's only when one was requested.
        return Tasks.forResult(new GoogleSignInAccount("google-id-token-" + UUID.randomUUID()));
    }
}
