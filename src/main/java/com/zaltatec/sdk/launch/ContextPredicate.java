/*
 * One-method test of a context; IntentLauncher waits until it returns true.
 */
package com.zaltatec.sdk.launch;

import android.content.Context;

public interface ContextPredicate {
    boolean test(Context context);
}
