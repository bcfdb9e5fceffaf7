/*
 * Gets a Google account token for a Unity caller through a proxy activity. The static fetch
 * methods store the listener in a shared static field and start this activity from Unity's current
 * activity, with an extra that chooses the path. onCreate shows a progress dialog and launches
 * either the Google Sign-In intent or the legacy account chooser. onActivityResult hides the
 * dialog and routes by request code. The new path reads an ID token from the sign-in result, while
 * the legacy path fetches an OAuth2 access token for the chosen email on a worker thread,
 * sometimes after a consent screen.
 */
package com.garbelix.sdk.unity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GetGoogleAccountTokenProxyActivity extends FragmentActivity {

    private static final String TAG = "GetGoogleAccountToken";

    private static final String OAUTH2 = "oauth2:";
    private static final String USER_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
    /**
     * SCOPES becomes "oauth2:" followed by the two scope URLs separated by a space, the form
     * GoogleAuthUtil.getToken takes for requesting an OAuth2 access token for several scopes.
     */
    private static final String SCOPES = OAUTH2 + USER_INFO_SCOPE + " " + EMAIL_INFO_SCOPE;

    private static final String IS_USE_LEGACY = "is_use_legacy";

    /**
     * Static so the launcher methods can hand the listener to the activity instance Android
     * creates; each fetch call overwrites it, so only the latest caller's listener is reported to.
     */
    private static GPCGooglePlayLoginUtils.GoogleAccountTokenListener sGoogleAccountTokenListener;
    /**
     * Distinct request codes let parseResult tell apart the sign-in result, the legacy chooser
     * result and the consent-screen result; REQ_GET_GOOGLE_ACCOUNT_TOKEN is only passed by the
     * Unity activity that launches this one and is not matched here.
     */
    private static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN = 55664;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY = 55665;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55666;
    private static final int REQUEST_AUTHORIZATION = 55667;

    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions gso;

    /**
     * Account name picked in the legacy chooser, kept in a field so a retry after the consent
     * screen fetches the token for the same account.
     */
    private String email;
    private boolean isUseLegacy = false;
    private ProgressDialog mProgress;


    public static void fetchTokenLegacy(GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener){
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, true);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        // Launched from Unity's current activity, so this launch's result goes to that activity,
        // while the token itself reaches the caller only through the listener.
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    public static void fetchToken(GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener){
        Log.i(TAG,"fetchToken");
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, false);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
        showLoading();
        // Defaults to false, so an intent without the extra takes the new sign-in path.
        isUseLegacy = this.getIntent().getBooleanExtra(IS_USE_LEGACY,false);

        if (!isUseLegacy){
            showAccountPicker();
        }else {
            showAccountPickerLegacy();
        }
    }

    private void showLoading() {
        // A new dialog is created on each call; hideLoading dismisses only the one held in
        // mProgress, which onCreate sets before any result can arrive.
        mProgress = new ProgressDialog(this);
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    private void hideLoading() {
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Display available accounts
     */
    private void showAccountPicker() {
        String pkgName = getBaseContext().getPackageName();
        // The web client ID is looked up by resource name at runtime; getIdentifier returns 0 when
        // the app package has no string named google_web_client_id.
        int resId = getBaseContext().getResources().getIdentifier("google_web_client_id","string", pkgName);
        if (resId == 0){
            Log.e(TAG,"app name resource id no found!");
            return;
        }
        String clientId = getApplicationContext().getResources().getString(resId);

        // Requesting an ID token with the web client ID is what makes the returned account carry
        // the token read in getGoogleAccountToken; requestEmail adds the account's email.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        startActivityForResult(googleSignInClient.getSignInIntent(), REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    private void showAccountPickerLegacy(){
        // Restricts the chooser to accounts of type com.google; the selected account name comes
        // back in the result under AccountManager.KEY_ACCOUNT_NAME.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] {"com.google"},
                false,null,null,null,null);
        startActivityForResult(intent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        // close loading
        hideLoading();
        // The dialog is hidden before routing, for every request code, including the
        // consent-screen return that starts another legacy fetch.
        parseResult(requestCode, resultCode, data);
    }

    /**
     * Reports to the shared listener only if one is set, then finishes this activity
     * unconditionally; it is called from both the main thread and the legacy worker thread.
     */
    private void onComplete(int resultCode, String accountToken){
        if (sGoogleAccountTokenListener != null){
            sGoogleAccountTokenListener.onComplete(resultCode, accountToken);
        }
        GetGoogleAccountTokenProxyActivity.this.finish();
    }

    private void parseResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG, "resultCode=" + resultCode);
        // Consent granted retries the legacy fetch with the stored email; an OK from the legacy
        // chooser stores the email first. The new sign-in result is parsed whatever its
        // resultCode, because the task carries its own status. Anything else, such as a cancelled
        // chooser, reports that resultCode with an empty token.
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == Activity.RESULT_OK) {
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY && resultCode == Activity.RESULT_OK) {
            // get token with account
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            getGoogleAccountToken(data);
        } else {
            onComplete(resultCode, "");
        }
    }

    private void getGoogleAccountToken(Intent data) {
        // -1 is only an initial value; each exit path assigns its own code before reporting.
        int statusCode = -1;
        try {
            // The Task returned from this call is always completed, no attach lister to it.
            // If it is already completed with an error, then it's completed with Exception.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult(ApiException.class) rethrows a failed task's ApiException, so sign-in
            // errors land in the catch block below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Log.d(TAG, "idToken empty=" + TextUtils.isEmpty(idToken));
            // Signs the client out right after reading the token, so the next fetch starts again
            // from a signed-out client.
            googleSignInClient.signOut();
            if (!TextUtils.isEmpty(idToken)) {
                // get idToken success
                statusCode = Activity.RESULT_OK;
                onComplete(statusCode, idToken);
                return;
            }
        } catch (ApiException e) {
            Log.e(TAG,"",e);
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // Only cancellation reports RESULT_CANCELED. Other failures, and a success without an
            // ID token, fall through to RESULT_OK with an empty token, so callers must test the
            // token and not just the code.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // user denied
                statusCode = Activity.RESULT_CANCELED;
                onComplete(statusCode, "");
                return;
            } else if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS){
                // another sign-in is already in progress; report an empty token and finish
                onComplete(Activity.RESULT_OK, "");
                return;
            }
        }

        statusCode = Activity.RESULT_OK;
        onComplete(statusCode, "");
    }

    private void getGoogleAccountTokenLegacy() {
        // GoogleAuthUtil.getToken blocks on I/O and may not run on the main thread, hence the
        // worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "getGooleAccountTokenLegacy(email):" + email);
                try {
                    String token = GoogleAuthUtil.getToken(GetGoogleAccountTokenProxyActivity.this, email, SCOPES);
                    Log.i(TAG, "get google play account token, empty=" + TextUtils.isEmpty(token));
                    // Invalidating right after reading clears the cached token, so the next
                    // getToken call returns a freshly issued one; the string already read is still
                    // passed to the listener.
                    GoogleAuthUtil.invalidateToken(GetGoogleAccountTokenProxyActivity.this, token);
                    if (!TextUtils.isEmpty(token)) {
                        // get idToken success
                        onComplete(Activity.RESULT_OK, token);
                        return;
                    }
                } catch (UserRecoverableAuthException e) {
                    // The exception carries a consent-screen intent; its result returns as
                    // REQUEST_AUTHORIZATION, and if approved, parseResult runs this fetch again
                    // with the same email.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for an empty token or any exception other than the recoverable one:
                // RESULT_OK with an empty token.
                onComplete(Activity.RESULT_OK, "");
            }
        }).start();
    }

}
