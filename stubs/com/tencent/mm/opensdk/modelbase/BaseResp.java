/*
 * Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk). Maven serves it, but its classes carry
 * no stack-map frames and fail the JVM's verifier, so it can't run on this host. WeChat is not
 * installed here; its pay answer reaches the app as the intent WeChat starts the entry activity
 * with, whose extras this reads.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/** An answer from WeChat: 0 done, -1 failed, -2 the user cancelled. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
        bundle.putString("_wxapi_baseresp_openId", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
        openId = bundle.getString("_wxapi_baseresp_openId");
    }
}
