// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Always set here, even without requestIdToken, unlike Google's, which returns null.
     */
    public String getIdToken() {
        return idToken;
    }
}
