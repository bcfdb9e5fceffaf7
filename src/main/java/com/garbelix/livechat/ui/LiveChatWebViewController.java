package com.garbelix.livechat.ui;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;

import java.util.HashMap;
import java.util.Map;

/**
 * The live chat panel: the live chat page of the player the proxy names, under the header the game
 * chose.
 */
public class LiveChatWebViewController extends CommonWebAppController {

    public static void showPanel(Activity activity, int backIcon, int closeIcon, String headerColor, Map<String, String> payload) {
        OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        CommonWebDataWrapper wrapper = new CommonWebDataWrapper();
        wrapper.setAppName("LiveChat");
        wrapper.setOpenSource(CommonWebDataWrapper.SOURCE_GAME);
        wrapper.setBackBtnResourceId(backIcon);
        wrapper.setCloseBtnResourceId(closeIcon);
        wrapper.setHeaderBarBackgroundColor(headerColor);
        wrapper.setUrl(APIHelperKt.livechat(activity, proxy.getGameId(), proxy.getUserId()));
        wrapper.setPayload(new HashMap<>(payload));
        Intent intent = new Intent(activity, LiveChatWebViewController.class);
        intent.putExtra(KEY_DATA_WRAPPER, wrapper);
        activity.startActivity(intent);
    }
}
