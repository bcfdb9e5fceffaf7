/*
 * Opens the ticket service's web panel on the game activity and connects the game's repayment to
 * it. Every public show method leads into show. On the UI thread, show asks the shared dialog
 * controller for a panel built from the current appearance. It then registers a forwarder so that
 * the main activity's results reach that panel until it is dismissed. Repayment registration goes
 * straight to the shared bridge dispatcher, and closing goes through the shared controller.
 */
package com.garbelix.tsh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.payment.wrapper.sdk.payment.IGPCRepayment;
import com.garbelix.tsh.bean.TSHType;
import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.ui.TSHybridWebViewDialogController;
import com.garbelix.tsh.ui.TSHybridWebViewDialogControllerSingleton;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The ticket service (TSH): its panel over the game in the appearance the game set, and the
 * repayment its pages sell through.
 */
public class TSHybrid {
    /**
     * Starts with every header field null, so panels use the SDK's own header until the game sets
     * one.
     */
    private TSHybridAppearance appearance = new TSHybridAppearance();

    public void setAppearance(TSHybridAppearance appearance) {
        this.appearance = appearance;
    }

    public void showPanel(Activity activity) {
        // Opens the tickets home with no parameters and no payload.
        show(activity, TSHType.TICKETS, null, null);
    }

    /**
     * The page given as parameters: "type" "repayment" opens the repayment page, any other the
     * tickets home; every parameter goes to the page.
     */
    public void showPanel(Activity activity, HashMap<String, String> params) {
        // For example, {"type":"closingAccount"} is not "repayment", so it opens TICKETS.
        TSHType type = "repayment".equals(params.get("type")) ? TSHType.REPAYMENT : TSHType.TICKETS;
        // The whole map, including type, is serialized to one JSON object string for the page,
        // e.g. {"type":"repayment"}.
        show(activity, type, new JSONObject(params).toString(), null);
    }

    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        // Unlike the params overload, the payload map is passed unserialized, and the page here is
        // always the tickets home.
        show(activity, TSHType.TICKETS, null, payload);
    }

    public void showClosingAccount(Activity activity) {
        // Reuses the params path, so this opens the tickets home with type closingAccount among
        // its parameters.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "closingAccount");
        showPanel(activity, params);
    }

    public void closePanel() {
        // Closes through the shared controller, whichever show call opened the panel.
        TSHybridWebViewDialogControllerSingleton.INSTANCE.closePanel();
    }

    public void registerRepayment(Activity activity, IGPCRepayment repayment) {
        // Replaces any earlier repayment; the dispatcher destroys the old one first.
        GPCBridgeDispatcher.sharedInstance().register(activity, repayment);
    }

    /**
     * While the panel shows, the game activity's results (its page's picker, permissions) are
     * handed on to it.
     */
    private void show(final Activity activity, final TSHType type, final String params, final Map<String, String> payload) {
        // The panel and the listener work run on the UI thread, so callers may call show from any
        // thread.
        activity.runOnUiThread(() -> {
            // The appearance is read here, when the runnable runs, so a later setAppearance
            // affects only panels built after it.
            TSHybridWebViewDialogController panel = TSHybridWebViewDialogControllerSingleton.INSTANCE.showPanel(activity, type,
                    appearance.getBackBtnIcon(), appearance.getExitBtnIcon(), appearance.getHeaderBackgroundColor(), null, params, payload);
            ResultsToPanel results = new ResultsToPanel(panel);
            // Each shown panel adds its own forwarder to the shared lifecycle manager.
            GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().addLifeCycle(results);
            // Removing the forwarder on dismiss stops results from being forwarded to a closed
            // panel and releases the manager's hold on it.
            panel.setOnDismissListener(dialog -> GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().removeLifeCycle(results));
        });
    }

    /**
     * Only the two result callbacks are forwarded to the panel; every other lifecycle event is
     * ignored.
     */
    private static class ResultsToPanel implements IGPCBridgeUnityMainActivityLifeCycle {
        private final TSHybridWebViewDialogController panel;

        ResultsToPanel(TSHybridWebViewDialogController panel) {
            this.panel = panel;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            panel.onActivityResult(requestCode, resultCode, data);
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            panel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public void onCreate(Bundle savedInstanceState) {
        }

        public void onResume(Context context, Intent intent) {
        }

        public void onPause(Context context, Intent intent) {
        }

        public void onStop(Context context, Intent intent) {
        }

        public void onStart(Context context, Intent intent) {
        }

        public void onDestroy() {
        }

        public void onNewIntent(Context context, Intent intent) {
        }
    }
}
