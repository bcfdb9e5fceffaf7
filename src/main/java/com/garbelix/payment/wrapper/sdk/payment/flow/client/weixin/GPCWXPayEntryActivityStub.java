/*
 * Receives WeChat's callback intents and passes pay results on to WechatPayHelper. onCreate and
 * onNewIntent hand each intent to the IWXAPI, which calls back onResp or onReq. For a pay
 * response, onResp copies it into a Bundle and broadcasts it within this app under
 * WechatPayHelper's action and extra key. Subclasses supply only appId().
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.payment.wrapper.sdk.R;
import com.garbelix.wrapper.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class GPCWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivityStub";
    /**
     * Created in onCreate, so onNewIntent relies on onCreate having run first.
     */
    private IWXAPI api;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_wxpay_entry_stub);
        api = WXAPIFactory.createWXAPI(this, appId());
        api.handleIntent(getIntent(), this);
    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() consistent with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        LogUtils.d(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtils.i(TAG, "COMMAND_PAY_BY_WX");
            Intent intent = new Intent(WechatPayHelper.PAY_RESULT_SEND_ACTION);
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            intent.putExtra(WechatPayHelper.PAY_RESULT_BUNDLE, bundle);
            // Limiting the broadcast to this package means only receivers in this app get it.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // Runs for every response, pay or not, so the activity closes after one callback.
        finish();
    }

    public void onReq(BaseReq req) {

    }

    /**
     * 返回用于创建微信 API 的 AppId
     *
     * @return 微信 Appid
     */
    public abstract String appId();
}
