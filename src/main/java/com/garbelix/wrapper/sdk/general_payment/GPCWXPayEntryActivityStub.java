/*
 * Receives WeChat Open SDK callbacks in an activity and forwards payment responses to the app by
 * broadcast. onCreate builds the IWXAPI from the subclass's appId() and passes it the launch
 * Intent, and onNewIntent does the same for later intents. The API then calls onResp. Only
 * pay-type responses are broadcast, packed into a Bundle, and every response finishes the
 * activity.
 */
package com.garbelix.wrapper.sdk.general_payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class GPCWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivityStub";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wxpay_entry_stub);

        api = WXAPIFactory.createWXAPI(this, appId());
        api.handleIntent(this.getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the new intent keeps getIntent() in step with the intent being handled. This
        // relies on api having been set in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);
        LogUtils.i(TAG, "errCode:" + baseResp.errCode + ",errStr:" + baseResp.errStr + ",transaction:" + baseResp.transaction + ",openId:" + baseResp.openId);

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtils.i(TAG, "COMMAND_PAY_BY_WX");
            Intent intent = new Intent(WechatPayHelper.PAY_RESULT_SEND_ACTION);
            Bundle bundle = new Bundle();
            baseResp.toBundle(bundle);
            intent.putExtra(WechatPayHelper.PAY_RESULT_BUNDLE, bundle);
            // Limiting the broadcast to this package means only this app's receivers get the
            // payment result.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // Runs for every response type, not only payments.
        finish();
    }


    /**
     * Each subclass supplies this value, and onCreate passes it to createWXAPI.
     */
    public abstract String appId();


}
