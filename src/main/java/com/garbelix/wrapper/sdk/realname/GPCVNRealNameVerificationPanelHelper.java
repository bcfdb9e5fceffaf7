/*
 * Opens and closes one VN real-name verification dialog over the current Unity activity. Both
 * entry points hand their work to the activity's UI thread through runOnUiThread, so every step on
 * the dialog happens on that thread. A static panel field links the two calls: showPanel builds a
 * new dialog each time and stores it, and closePanel dismisses the stored dialog and clears the
 * reference. However the dialog closes, the dismiss callback passes this on to the caller's
 * listener.
 */
package com.garbelix.wrapper.sdk.realname;

import android.content.DialogInterface;
import android.view.Window;

import com.garbelix.wrapper.sdk.realname.listener.GPCVNVerificationPanelListener;
import com.unity3d.player.UnityPlayer;

public class GPCVNRealNameVerificationPanelHelper {

    /**
     * Touched only on the UI thread, inside the posted runnables; it always refers to the dialog
     * built by the most recent showPanel.
     */
    private static GPCVNRealNameVerification.VNRealNameVerificationPanel panel;

    public static void showPanel(
            final String accessKey,
            final String mID,
            final String gID,
            final String domain,
            final String ua,
            final GPCVNRealNameVerificationDelegate realNameVerificationDelegate,
            final GPCVNVerificationPanelListener listener
    ) {
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        panel = new GPCVNRealNameVerification.VNRealNameVerificationPanel(UnityPlayer.currentActivity);
                        panel.setUserAgent(ua);
                        panel.setRealNameVerificationDelegate(realNameVerificationDelegate);
                        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Cancelable means the back key or an outside tap can close the dialog;
                        // that cancel also dismisses it, so onClose still runs.
                        panel.setCancelable(true);
                        panel.setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // A null listener is allowed and just means nobody is told
                                        // about the close.
                                        if (listener != null) {
                                            listener.onClose();
                                        }
                                    }
                                }
                        );
                        // show comes after every setter so the dialog is fully configured before
                        // it is displayed.
                        panel.show(accessKey, mID, gID, domain, null);
                    }
                }
        );
    }

    public static void closePanel(){
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A second closePanel is a no-op under this check. After a user-driven
                        // dismissal isShowing is false, so the reference is kept until showPanel
                        // overwrites it.
                        if (panel != null && panel.isShowing()) {
                            panel.dismiss();
                            panel = null;
                        }
                    }
                }
        );
    }

}
