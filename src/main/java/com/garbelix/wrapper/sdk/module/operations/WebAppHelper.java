/*
 * Forwards web app registration and panel opening to the operations SDK's web app module, with the
 * current Unity activity as the host.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.operations.OperationsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class WebAppHelper {

  public static void registerWebApp(String partnerInfo) {
    OperationsSDK.sharedInstance().getWebApp().registerWebApp(partnerInfo);
  }

  /**
   * The map and statusBarSetting go to open unchanged.
   */
  public static void showPanel(
    String appId,
    String relativePath,
    Map<String, String> map,
    int statusBarSetting
  ) {
    OperationsSDK
      .sharedInstance()
      .getWebApp()
      .open(
        UnityPlayer.currentActivity,
        appId,
        relativePath,
        map,
        statusBarSetting
      );
  }
}
