/*
 * Drives a WeChat payment from a JSON payload and reports the outcome to a GPCPayResultListener.
 * The constructor creates the WeChat API object and registers a broadcast receiver on
 * UnityPlayer.currentActivity for the action pay.result.send, so that activity must exist when the
 * helper is built. pay stores the listener, builds a PayReq from the payload and sends it, or
 * reports an error at once. The final result arrives later as a broadcast carrying a bundle under
 * pay_result, and the receiver turns it into a WXPayResp before notifying the listener that pay
 * stored. destroy unregisters the receiver and should run before the helper is dropped.
 */
package com.garbelix.wrapper.sdk.general_payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPayResultListener;
import com.garbelix.wrapper.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * 微信支付工具类
 *
 */
public class WechatPayHelper {

  private IWXAPI api;
  private static final String TAG = "WechatPayHelper";

  public static final int WX_UNINSTALL_CODE = 200002;

  public static final int WX_APP_UNSUPPORT_API_CODE = 200003;

  public static final int RESPONSE_DATA_EMPTY_CODE = 200004;

  public static final int RESPONSE_DATA_ERROR_CODE = 200005;

  public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 200005;

  private GPCPayResultListener currentPayResultListener;

  private String appID;

  private BroadcastReceiver receiver;

  public static final String PAY_RESULT_BUNDLE = "pay_result";

  public static final String PAY_RESULT_SEND_ACTION = "pay.result.send";

  /**
   * The wechatAppID given here is what registerApp uses, while the PayReq's own appId comes from
   * the payload.
   */
  public WechatPayHelper(String wechatAppID) {
    appID = wechatAppID;

    api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, null);

    receiver = new WXPayResultBroadcastReceiver();

    IntentFilter filter = new IntentFilter(PAY_RESULT_SEND_ACTION);

    // RECEIVER_NOT_EXPORTED exists only from API 33, and on newer releases a context-registered
    // receiver must declare an export flag, so the branch keeps registration valid on both sides.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      LogUtils.d(TAG, "SDK INT >= 33");
      UnityPlayer.currentActivity.registerReceiver(
          receiver,
          filter,
          Context.RECEIVER_NOT_EXPORTED
        );
    } else {
      LogUtils.d(TAG, "SDK INT < 33");
      UnityPlayer.currentActivity.registerReceiver(receiver, filter);
    }
  }

  public void pay(
    String payloadInfo,
    GPCPayResultListener payResultListener
  ) {
    // The listener is stored before any check so that every error branch and the later broadcast
    // reach it. A second pay call replaces it, so a pending result is then delivered to the newer
    // listener.
    currentPayResultListener = payResultListener;

    try {
      if (!TextUtils.isEmpty(payloadInfo)) {
        LogUtils.e(TAG, "payInfo:" + payloadInfo);

        // A payload that is not JSON, or that lacks any of the seven keys read below, throws from
        // getString and ends in the catch with outer code 120804.
        JSONObject jsonObject = new JSONObject(payloadInfo);

        PayReq req = new PayReq();

        //微信分配的公众账号ID
        req.appId = jsonObject.getString("appid");
        //预支付交易会话ID
        req.prepayId = jsonObject.getString("prepayid");
        //商家签名
        req.sign = jsonObject.getString("sign");
        //微信支付分配的商户号
        req.partnerId = jsonObject.getString("partnerid");
        //随机字符串
        req.nonceStr = jsonObject.getString("noncestr");
        //扩展字段
        req.packageValue = jsonObject.getString("package");
        //时间戳
        req.timeStamp = jsonObject.getString("timestamp");

        // Parsing runs before this check, so a malformed payload is reported as a format error
        // even when WeChat is not installed.
        if (!(api.isWXAppInstalled())) {
          GPCWrapperException exception = GPCWrapperException.exception(String.valueOf(WX_UNINSTALL_CODE));

          currentPayResultListener.onPayFinish(GPCWrapperException.exception(
              "120801",
              "20").underlyingException(exception), null);

          return;
        }

        // The installed WeChat must report an API level at or above this threshold. Below it,
        // nothing is sent and outer code 120802 is reported.
        if (api.getWXAppSupportAPI() >= 570425345) {
          LogUtils.d(TAG, "registerApp");

          // Registration is repeated on every pay, just before sendReq.
          api.registerApp(appID);

          api.sendReq(req);
        } else {

          LogUtils.d(TAG, "isWXAppSupportAPI false");

          GPCWrapperException exception = GPCWrapperException.exception(String.valueOf(WX_APP_UNSUPPORT_API_CODE));

          currentPayResultListener.onPayFinish(GPCWrapperException.exception(
              "120802",
              "20").underlyingException(exception), null);
        }

      } else {
        LogUtils.d(TAG, "服务器请求错误");
        GPCWrapperException exception = GPCWrapperException.exception(String.valueOf(RESPONSE_DATA_EMPTY_CODE));

        currentPayResultListener.onPayFinish(GPCWrapperException.exception(
            "120803",
            "20").underlyingException(exception), null);
      }
    } catch (Exception e) {
      GPCWrapperException exception = GPCWrapperException.exception(String.valueOf(RESPONSE_DATA_FORMATE_ERROR_CODE));

      currentPayResultListener.onPayFinish(GPCWrapperException.exception(
          "120804",
          "20").underlyingException(exception), null);

      LogUtils.e(TAG, "异常：" + e.getMessage());
    }
  }

  private class WXPayResultBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      LogUtils.i(TAG, "onReceive");
      // Result fields come only from the bundle. Code 0 counts as success, and any other errCode
      // becomes an exception whose code is its decimal string, so -2 becomes "-2".
      Bundle bundle = intent.getBundleExtra(PAY_RESULT_BUNDLE);
      WXPayResp resp = new WXPayResp();
      resp.fromBundle(bundle);
      LogUtils.i(TAG, "errCode:" + resp.errCode + "," + "errStr" + ":" + resp.errStr
          + "," + "transaction:" + resp.transaction + "," + "openId:" + resp.openId);
      // When no pay has run yet, the listener is null and the broadcast is only logged.
      if (currentPayResultListener != null) {
        if (resp.errCode == 0) {
          currentPayResultListener.onPayFinish(
            GPCWrapperException.noneException(),
            null
          );
        } else {
          currentPayResultListener.onPayFinish(GPCWrapperException.exception("" +
            resp.errCode),
            null);
        }
      }
    }

  }

  public void destroy() {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
    // for example when destroy runs twice, so the failure is caught and printed.
    try {
      UnityPlayer.currentActivity.unregisterReceiver(receiver);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Gives BaseResp's two abstract checks fixed answers so the receiver can instantiate it and fill
   * its fields through fromBundle.
   */
  public static class WXPayResp extends BaseResp {

    @Override
    public int getType() {
      return 0;
    }

    @Override
    public boolean checkArgs() {
      return false;
    }
  }
}
