/*
 * Opens and closes the game community panel through the shared operations SDK singleton. Both show
 * variants attach to UnityPlayer.currentActivity and pass the caller's token, and the payload
 * variant also forwards a string map. closePanel needs no activity.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.operations.OperationsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class GameCommunityHelper {

    public static void showPanel(String token) {
        OperationsSDK.sharedInstance().gameCommunity().showPanel(UnityPlayer.currentActivity, token);
    }

    public static void showPanelWithPayload(Map<String, String> payload, String token) {
        OperationsSDK.sharedInstance().gameCommunity().showPanelWithPayload(UnityPlayer.currentActivity, token, payload);
    }

    public static void closePanel() {
        OperationsSDK.sharedInstance().gameCommunity().closePanel();
    }
}
