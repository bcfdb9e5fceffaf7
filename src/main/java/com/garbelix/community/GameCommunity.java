package com.garbelix.community;

import android.app.Activity;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;

import java.util.HashMap;
import java.util.Map;

/**
 * The game community panel: the community page, signed in with the token the game gives.
 */
public class GameCommunity {
    public static final String MODULE_NAME = "GameCommunity";

    public void showPanel(Activity activity, String token) {
        showPanelWithPayload(activity, token, null);
    }

    public void showPanelWithPayload(final Activity activity, String token, Map<String, String> payload) {
        final CommonWebDataWrapper wrapper = new CommonWebDataWrapper();
        wrapper.setAppName(MODULE_NAME);
        wrapper.setOpenSource(CommonWebDataWrapper.SOURCE_GAME);
        wrapper.setUrl(APIHelperKt.community(CompatProxyManager.sharedInstance().getProxy().getGameId(), token));
        if (payload != null) {
            wrapper.setPayload(new HashMap<>(payload));
        }
        activity.runOnUiThread(() -> CommonWebAppController.open(activity, wrapper));
    }

    public void closePanel() {
        EventHub.Companion.postEvent("ACTION_PANEL_CLOSE", MODULE_NAME);
    }
}
