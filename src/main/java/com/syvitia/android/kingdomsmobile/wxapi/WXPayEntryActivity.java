/*
 * Supplies the WeChat app id to the payment entry stub by reading the string resource named
 * wechat_app_id from the running package.
 */
package com.syvitia.android.kingdomsmobile.wxapi;

import android.content.res.Resources;

import com.garbelix.wrapper.sdk.general_payment.GPCWXPayEntryActivityStub;

public class WXPayEntryActivity extends GPCWXPayEntryActivityStub {

    @Override
    public String appId() {
        String packageName = getBaseContext().getPackageName();
        String wechat_AppId_Key = "wechat_app_id";

        Resources resources = getBaseContext().getResources();
        // getIdentifier returns 0 when no such string exists, and getString then throws
        // Resources.NotFoundException.
        int stringResourceId = resources.getIdentifier(wechat_AppId_Key, "string", packageName);
        return this.getApplicationContext().getResources().getString(stringResourceId);
    }
}
