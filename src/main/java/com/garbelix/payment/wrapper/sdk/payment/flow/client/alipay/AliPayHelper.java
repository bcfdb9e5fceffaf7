/*
 * Runs an Alipay payment on a new background thread and reports the outcome to a
 * GPCPayResultListener. The SDK's result map is wrapped in GPCPayResult, and its resultStatus
 * decides which error goes with it. A status of 9000 gives a none exception. Any other
 * whole-number status becomes an exception carrying that status, and anything else becomes
 * ERROR_CODE_UNKNOWN. The listener always receives the wrapped result, whether or not the payment
 * succeeded, and it is called on the payment thread rather than on the caller's thread.
 */
package com.garbelix.payment.wrapper.sdk.payment.flow.client.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPayResult;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPayResultListener;
import com.garbelix.wrapper.util.LogUtils;

import java.util.Map;

/**
 * <p>
 * GPC SDK Wrapper Java Alipay Helper
 */
public class AliPayHelper {

    /**
     * Reported, as a string, when resultStatus is not a whole number.
     */
    protected static final int ERROR_CODE_UNKNOWN = 939999;
    private static final String TAG = "AliPayHelper";

    private Activity activity;

    public AliPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String payInfo, final GPCPayResultListener listener) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);

                // payV2 blocks until the payment finishes, which is why this runs on its own
                // thread; true asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(payInfo, true);
                GPCPayResult resultInfo = new GPCPayResult(result);
                LogUtils.d(TAG, "resultInfo:" + resultInfo);
                String resultStatus = resultInfo.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    listener.onPayFinish(GPCWrapperException.noneException(), resultInfo);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    GPCWrapperException exception = GPCWrapperException.exception(resultStatus);
                    listener.onPayFinish(exception, resultInfo);
                } else if (isInteger(resultStatus)) {
                    GPCWrapperException exception = GPCWrapperException.exception(resultStatus);
                    listener.onPayFinish(exception, resultInfo);
                } else {
                    GPCWrapperException exception = GPCWrapperException.exception(String.valueOf(ERROR_CODE_UNKNOWN));
                    listener.onPayFinish(exception, resultInfo);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The whole string must be an optional minus sign followed by at least one digit, so "-12" and
     * "4000" pass while "12a" and "abc" do not.
     */
    public boolean isInteger(String str) {
        return str.matches("-?[0-9]+");
    }
}
