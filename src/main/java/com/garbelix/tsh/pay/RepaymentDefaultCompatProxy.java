package com.garbelix.tsh.pay;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.payment.wrapper.sdk.payment.GPCRepaymentCompatProxy;

/**
 * The player the repayment is for, unless the game sets another proxy: the operations proxy's user.
 */
public class RepaymentDefaultCompatProxy implements GPCRepaymentCompatProxy {
    @Override
    public String getUserId() {
        // Read on every call, so it follows whichever proxy is current.
        return CompatProxyManager.sharedInstance().getProxy().getUserId();
    }
}
