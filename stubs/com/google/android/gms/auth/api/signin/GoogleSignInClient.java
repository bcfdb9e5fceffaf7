// Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin), a sign-in service:
// its sign-in intent opens Google's sign-in screen, outside the app; nobody is signed in here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
                .putExtra("server_client_id", options.serverClientId);
    }

    public Task<Void> signOut() {
        // Does nothing; the library clears the signed-in account.
        return Tasks.forResult(null);
    }
}
