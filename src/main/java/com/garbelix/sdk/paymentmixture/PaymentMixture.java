/*
 * Static entry point that owns one shared PaymentMixtureCore and the host Activity.
 * initWithListener must come first: it stores the activity, creates the core on the first call
 * only, installs the listener and registers the event observer. performAction then forwards to the
 * core's ActionsManager.
 */
package com.garbelix.sdk.paymentmixture;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.paymentmixture.action.ActionsManager;
import com.garbelix.sdk.paymentmixture.utils.PLogCallback;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

public class PaymentMixture {
    private static final String TAG = "PaymentMixture";

    public static boolean DEBUG = false;
    private static Activity sActivity;
    private static PaymentMixtureCore core;

    /**
     * No public constructor new PaymentMixture() defined, please use methods
     */
    private PaymentMixture() {
    }

    /**
     * Repeated calls keep the same core but replace the activity and listener, and init skips
     * registration while an observer is already set.
     */
    public static void initWithListener(final Activity activity,
                                        final PaymentMixtureListener listener) {
        PLogUtils.d(TAG, "PaymentMixture initialized with listener");
        PaymentMixture.sActivity = activity;
        if (core == null) {
            PLogUtils.d(TAG, "Creating new PaymentMixtureCore instance");
            core = new PaymentMixtureCore();
        }
        core.setListener(listener);
        core.init();
    }

    public static void performAction(String action, String successCallback, String failCallback) {
        if (null == core) {
            PLogUtils.e(TAG, "PaymentMixture not initialized. Call initWithListener() first.");
            return;
        }
        core.getActionManager().performAction(action, successCallback, failCallback);
    }

    public static void setLogCallback(PLogCallback callback){
        PLogUtils.setLogCallback(callback);
    }

    public static Context getContext() {
        return sActivity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * Unlike performAction, this and getActionsManager do not check for a missing core, so they
     * need initWithListener to have run.
     */
    public static DataCenter getDataCenter() {
        return core.getDataCenter();
    }

    public static ActionsManager getActionsManager() {
        return core.getActionManager();
    }

    /**
     * The core reference is kept after destroy, so a later initWithListener reuses it and
     * registers a fresh observer.
     */
    public static void onDestroy(){
        PLogUtils.d(TAG, "PaymentMixture onDestroy called");
        if(core != null) {
            core.destroy();
        }
    }
}
