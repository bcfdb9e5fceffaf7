/*
 * Builds an Intent that opens CommonWebAppController with a CommonWebDataWrapper. The wrapper
 * carries the live chat URL, the app name, a notification open source and, optionally, back and
 * close icons and a header color.
 */
package com.garbelix.ops;

import android.content.Context;
import android.content.Intent;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;

public class LiveChatIntentFactory {

    public static Intent buildLiveChatIntent(Context context, LiveChatAppearance appearance){
        Intent intent = new Intent();
        intent.setClass(context, CommonWebAppController.class);
        CommonWebDataWrapper commonWebDataWrapper = new CommonWebDataWrapper();
        commonWebDataWrapper.setAppName("LiveChat");
        commonWebDataWrapper.setOpenSource(CommonWebDataWrapper.SOURCE_NOTIFICATION);
        // With no appearance, the wrapper keeps its own defaults for the buttons and the header.
        if(appearance != null){
            commonWebDataWrapper.setBackBtnResourceId(appearance.getBackBtnIcon());
            commonWebDataWrapper.setCloseBtnResourceId(appearance.getExitBtnIcon());
            commonWebDataWrapper.setHeaderBarBackgroundColor(appearance.getHeaderBackgroundColor());
        }
        OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        // The URL is built from the game and user ids held by the shared compat proxy.
        String url = APIHelperKt.livechat(context, proxy.getGameId(), proxy.getUserId());
        commonWebDataWrapper.setUrl(url);
        intent.putExtra("data_wrapper", commonWebDataWrapper);
        return intent;
    }
}
