/*
 * Declares a repayment flow built on an Activity: initialize takes the result listener,
 * queryProducts reports to its own listener, repay takes one GPCRepaymentItem, and
 * onActivityResult returns whether a forwarded result was handled.
 */
package com.garbelix.payment.wrapper.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.tsh.pay.bean.GPCRepaymentItem;
import com.garbelix.payment.wrapper.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.payment.wrapper.sdk.payment.listener.IQueryRepaymentProductsListener;

public interface IGPCRepayment {

    void initialize(Activity activity, IGPCRepaymentListener listener);

    void queryProducts(IQueryRepaymentProductsListener listener);

    void repay(GPCRepaymentItem item);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();

    void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy);
}
