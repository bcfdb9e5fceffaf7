/*
 * Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk). Maven serves it, but its classes carry
 * no stack-map frames and fail the JVM's verifier, so it can't run on this host. WeChat is not
 * installed here; its pay answer reaches the app as the intent WeChat starts the entry activity
 * with, whose extras this reads.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
