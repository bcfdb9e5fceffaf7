/*
 * Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk). Maven serves it, but its classes carry
 * no stack-map frames and fail the JVM's verifier, so it can't run on this host. WeChat is not
 * installed here; its pay answer reaches the app as the intent WeChat starts the entry activity
 * with, whose extras this reads.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public int getWXAppSupportAPI() {
                // This stub gives a fixed level whenever WeChat is installed, unlike the SDK,
                // which reads the level from WeChat.
                return isWXAppInstalled() ? 0x22000001 : 0;
            }

            @Override
            public boolean registerApp(String id) {
                // The id is ignored in this stub, unlike the SDK, which registers it with WeChat.
                return isWXAppInstalled();
            }

            /** Hands the request to WeChat, which answers later by starting the entry activity. */
            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                // None of the request's fields go into the intent here, unlike the SDK, which
                // passes them on to WeChat.
                context.startActivity(new Intent("com.tencent.mm.action.PAY").setPackage("com.tencent.mm")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            /** WeChat's pay answer in the intent's extras goes to the handler; false for anything else. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getExtras() == null
                        || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }
        };
    }
}
