/*
 * Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk). Maven serves it, but its classes carry
 * no stack-map frames and fail the JVM's verifier, so it can't run on this host. WeChat is not
 * installed here; its pay answer reaches the app as the intent WeChat starts the entry activity
 * with, whose extras this reads.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
