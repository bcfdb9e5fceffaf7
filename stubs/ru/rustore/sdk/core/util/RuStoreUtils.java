/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RuStoreUtils {
    public static final RuStoreUtils INSTANCE = new RuStoreUtils();

    /** Opens the store app's sign-in screen. */
    public void openRuStoreAuthorization(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rustore://auth")));
    }
}
