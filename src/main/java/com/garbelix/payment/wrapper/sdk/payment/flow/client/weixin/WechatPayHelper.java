/*
 * Starts a WeChat payment from a server-supplied JSON string and reports the outcome to a
 * GPCPayResultListener. The constructor registers a receiver for the broadcast sent by
 * GPCWXPayEntryActivityStub. pay() stores the listener, checks the input and the installed WeChat
 * app, and sends a PayReq. Failures found before sending go to the listener at once, while the
 * final result arrives later through the receiver, which reads the same stored listener. destroy()
 * unregisters that receiver.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPayResult;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPayResultListener;
import com.garbelix.wrapper.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayHelper {

    private static final String TAG = "WechatPayHelper";
    /**
     * Error codes are passed to GPCWrapperException as decimal strings, e.g. WX_UNINSTALL_CODE
     * becomes "949901".
     */
    public static final int WX_UNINSTALL_CODE = 949901;
    public static final int WX_APP_UNSUPPORT_API_CODE = 949902;
    public static final int RESPONSE_DATA_EMPTY_CODE = 949903;
    public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 949904;
    protected static final int ERROR_CODE_UNKNOWN = 949999;
    private Activity activity;
    private IWXAPI api;
    private String appID;
    public static final String PAY_RESULT_SEND_ACTION = "pay.weixin.result.send";
    public static final String PAY_RESULT_BUNDLE = "pay.weixin.result";
    private BroadcastReceiver receiver;
    /**
     * Each pay() call overwrites this, so only the most recent payment's listener gets a broadcast
     * result.
     */
    private GPCPayResultListener currentPayResultListener;

    public WechatPayHelper(Activity activity, String appID) {
        this.activity = activity;
        this.appID = appID;
        // Created without an app id; pay() registers appID just before sending.
        api = WXAPIFactory.createWXAPI(activity, null);
        receiver = new WXPayResultBroadcastReceiver();
        IntentFilter filter = new IntentFilter(PAY_RESULT_SEND_ACTION);
        // API level 33 and above use the three-argument registerReceiver with a flags value; older
        // levels use the two-argument form.
        if(Build.VERSION.SDK_INT >= 33){
            LogUtils.d(TAG,"SDK INT >= 33");
            activity.registerReceiver(receiver, filter, 2);
        }else {
            LogUtils.d(TAG,"SDK INT < 33");
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * payInfo must be a JSON object with string fields appid, prepayid, sign, partnerid, noncestr,
     * package and timestamp; a missing field throws JSONException and ends as
     * RESPONSE_DATA_FORMATE_ERROR_CODE.
     */
    public void pay(String payInfo, GPCPayResultListener payResultListener) {
        this.currentPayResultListener = payResultListener;
        try {
            // Null or empty payInfo skips parsing and yields RESPONSE_DATA_EMPTY_CODE.
            if (!TextUtils.isEmpty(payInfo)) {
                LogUtils.d(TAG, "payInfo:" + payInfo);
                JSONObject object = new JSONObject(payInfo);
                PayReq req = new PayReq();
                // The request's appId comes from payInfo, while registerApp below uses the appID
                // given to the constructor.
                req.appId = object.getString("appid");
                req.prepayId = object.getString("prepayid");
                req.sign = object.getString("sign");
                req.partnerId = object.getString("partnerid");
                req.nonceStr = object.getString("noncestr");
                req.packageValue = object.getString("package");
                req.timeStamp = object.getString("timestamp");
                // The install check runs after parsing, so malformed input is reported as a format
                // error even when WeChat is absent.
                if (!api.isWXAppInstalled()) {
                    GPCWrapperException wrapperException = GPCWrapperException.exception(WX_UNINSTALL_CODE + "");
                    currentPayResultListener.onPayFinish(wrapperException,null);
                    return;
                }
                int wxAppSupportAPI = api.getWXAppSupportAPI();
                // 0x22000001: minimum WeChat API level that supports pay
                if (wxAppSupportAPI >= 570425345) {
                    LogUtils.d(TAG, "registerApp");
                    api.registerApp(appID);
                    api.sendReq(req);
                } else {
                    LogUtils.d(TAG, "isWXAppSupportAPI false");
                    GPCWrapperException wrapperException = GPCWrapperException.exception(WX_APP_UNSUPPORT_API_CODE + "");
                    currentPayResultListener.onPayFinish(wrapperException,null);
                }
            } else {
                LogUtils.d(TAG, "服务器请求错误");
                GPCWrapperException wrapperException = GPCWrapperException.exception(RESPONSE_DATA_EMPTY_CODE + "");
                currentPayResultListener.onPayFinish(wrapperException,null);
            }
        } catch (JSONException e) {
            GPCWrapperException wrapperException = GPCWrapperException.exception(RESPONSE_DATA_FORMATE_ERROR_CODE + "", e.getMessage());
            currentPayResultListener.onPayFinish(wrapperException,null);
            LogUtils.e(TAG, "异常：" + e.getMessage());
        } catch (Exception e) {
            GPCWrapperException wrapperException = GPCWrapperException.exception(ERROR_CODE_UNKNOWN + "", e.getMessage());
            currentPayResultListener.onPayFinish(wrapperException,null);
            LogUtils.e(TAG, "异常：" + e.getMessage());
        }
    }

    public void destroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here, so a second destroy() only prints a stack trace.
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "onReceive");
            // Rebuilds the response from the Bundle written by BaseResp.toBundle in
            // GPCWXPayEntryActivityStub.onResp.
            Bundle bundle = intent.getBundleExtra(PAY_RESULT_BUNDLE);
            WXPayResp resp = new WXPayResp();
            resp.fromBundle(bundle);
            LogUtils.d(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);
            if (currentPayResultListener != null) {
                // errCode 0 means success and maps to noneException(); any other code, e.g. -2, is
                // reported as exception("-2").
                if (resp.errCode == 0) {
                    GPCWrapperException wrapperException = GPCWrapperException.noneException();
                    currentPayResultListener.onPayFinish(wrapperException,null);
                } else {
                    GPCPayResult payResult = new GPCPayResult();
                    payResult.setMemo(resp.errStr);
                    GPCWrapperException wrapperException = GPCWrapperException.exception(resp.errCode + "");
                    currentPayResultListener.onPayFinish(wrapperException,null);
                }
            }
        }
    }

    /**
     * Concrete BaseResp subclass used only to read fields back through fromBundle; the receiver
     * never calls getType or checkArgs.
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
