/*
 * Thin static wrappers over the ticket service held by the OperationsSDK shared instance. Every
 * panel call resolves that service again and uses UnityPlayer.currentActivity as its host, so both
 * must be ready before any call. createTSHybridAppearance only builds a value object from strings
 * sent by Unity.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.text.TextUtils;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.pay.Repayment;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class TSHHelper {

  private static final String TAG = "OperationsHelper";

  public static TSHybrid getTSHybridInstance(String appId, String appSecret) {
    return OperationsSDK.sharedInstance().ticketService();
  }

  public static TSHybridAppearance createTSHybridAppearance(
    String backBtnIcon,
    String exitBtnIcon,
    String headerBackgroundColor
  ) {
    TSHybridAppearance appearance = new TSHybridAppearance();

    // Icon strings are parsed as int resource ids. Null, empty or "0" leaves the icon unset, and a
    // non-numeric string such as "abc" throws NumberFormatException to the caller, since nothing
    // here catches it.
    if (
      !TextUtils.isEmpty(backBtnIcon) && !TextUtils.equals("0", backBtnIcon)
    ) {
      appearance.setBackBtnIcon(Integer.parseInt(backBtnIcon));
    }

    if (
      !TextUtils.isEmpty(exitBtnIcon) && !TextUtils.equals("0", exitBtnIcon)
    ) {
      appearance.setExitBtnIcon(Integer.parseInt(exitBtnIcon));
    }

    // The color string is passed on as-is, with no format check here.
    if (!TextUtils.isEmpty(headerBackgroundColor)) {
      appearance.setHeaderBackgroundColor(
        headerBackgroundColor
      );
    }

    return appearance;
  }

  public static void showPanel() {
    OperationsSDK
      .sharedInstance()
      .ticketService()
      .showPanel(UnityPlayer.currentActivity);
  }

  public static void showPanelWithPayload(Map<String, String> payload) {
    OperationsSDK
      .sharedInstance()
      .ticketService()
      .showPanelWithPayload(UnityPlayer.currentActivity, payload);
  }

  public static void showClosingAccount() {
    OperationsSDK
      .sharedInstance()
      .ticketService()
      .showClosingAccount(UnityPlayer.currentActivity);
  }

  public static void closePanel() {
    OperationsSDK.sharedInstance().ticketService().closePanel();
  }

  /**
   * Passing false does nothing, and no unregister call exists in this class.
   */
  public static void registerRepayment(boolean registerRepayment) {
    if (registerRepayment) {
      LogUtils.d(TAG, "regist repayment");
      OperationsSDK.sharedInstance()
        .ticketService()
        .registerRepayment(UnityPlayer.currentActivity, new Repayment());
    }
  }
}
