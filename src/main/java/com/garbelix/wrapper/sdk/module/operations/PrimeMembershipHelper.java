/*
 * Shows and closes the prime membership panel through the shared operations SDK. The show calls
 * attach to UnityPlayer.currentActivity, with an optional string map payload, while closing needs
 * no activity.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.operations.OperationsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class PrimeMembershipHelper {

    public static void showPanel(){
        OperationsSDK.sharedInstance().primeMembership().showPanel(UnityPlayer.currentActivity);
    }

    public static void showPanelWithPayload(Map<String, String> payload){
        OperationsSDK.sharedInstance().primeMembership().showPanelWithPayload(UnityPlayer.currentActivity, payload);
    }

    public static void closePanel(){
        OperationsSDK.sharedInstance().primeMembership().closePanel();
    }
}
