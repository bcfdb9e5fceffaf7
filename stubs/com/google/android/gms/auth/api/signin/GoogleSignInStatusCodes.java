// Stand-in for Google Sign-In's status codes (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    /** The sign-in screen's answer: the status it ended with. */
    static final String EXTRA_STATUS = "googleSignInStatus";
    static final int SUCCESS = 0;
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;
}
