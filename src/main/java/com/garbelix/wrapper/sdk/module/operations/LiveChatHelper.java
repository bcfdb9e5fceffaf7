/*
 * Opens and closes the live chat panel through the shared operations SDK singleton. The show
 * variants attach to UnityPlayer.currentActivity, and one of them also forwards a string map.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.OperationsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class LiveChatHelper {

    /**
     * Returns the SDK's LiveChat object for calls that the helpers below do not wrap.
     */
    public static LiveChat getLiveChat(){
        return OperationsSDK.sharedInstance().liveChat();
    }

    public static void showPanel(){
        OperationsSDK.sharedInstance().liveChat().showPanel(UnityPlayer.currentActivity);
    }

    public static void showPanelWithPayload(Map<String, String> payload){
        OperationsSDK.sharedInstance().liveChat().showPanelWithPayload(UnityPlayer.currentActivity, payload);
    }

    public static void closePanel(){
        OperationsSDK.sharedInstance().liveChat().closePanel();
    }
}
