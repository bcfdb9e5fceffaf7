/*
 * Opens the prime membership page through CommonWebAppController. It first asks the proxy for a
 * web SSO token, then builds the page URL from the game id and that token, and opens it on the UI
 * thread. closePanel posts a close event tagged with the module name and does not touch the page
 * itself.
 */
package com.garbelix.prime;

import android.app.Activity;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;

import java.util.HashMap;
import java.util.Map;

/**
 * The prime membership panel: the membership page of the player whose web token the proxy gives.
 */
public class PrimeMembership {
    public static final String MODULE_NAME = "PrimeMembership";

    public void showPanel(Activity activity) {
        showPanelWithPayload(activity, null);
    }

    public void showPanelWithPayload(final Activity activity, final Map<String, String> payload) {
        final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        // The code argument is not checked, so the page opens with whatever token comes back.
        proxy.getSSOTokenForWeb((code, token) -> {
            CommonWebDataWrapper wrapper = new CommonWebDataWrapper();
            wrapper.setAppName(MODULE_NAME);
            wrapper.setOpenSource(CommonWebDataWrapper.SOURCE_GAME);
            wrapper.setUrl(APIHelperKt.prime(proxy.getGameId(), token));
            if (payload != null) {
                // The map is copied, so later changes to the caller's map don't reach the wrapper.
                wrapper.setPayload(new HashMap<>(payload));
            }
            activity.runOnUiThread(() -> CommonWebAppController.open(activity, wrapper));
        });
    }

    public void closePanel() {
        EventHub.Companion.postEvent("ACTION_PANEL_CLOSE", MODULE_NAME);
    }
}
