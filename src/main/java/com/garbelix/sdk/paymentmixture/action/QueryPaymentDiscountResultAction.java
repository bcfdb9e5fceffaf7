/*
 * Turns the host's query_payment_discount_result message into a ResponseResult and maps any
 * failure to an SDK error code. It then posts a tracking event and broadcasts the result as
 * GET_PAYMET_ITEM_DETAIL_RESULT through NotificationCenter, on success and failure alike.
 */
package com.garbelix.sdk.paymentmixture.action;

import com.garbelix.sdk.paymentmixture.bean.PException;
import com.garbelix.sdk.paymentmixture.bean.ResponseResult;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.event.Event;
import com.garbelix.sdk.paymentmixture.event.NotificationCenter;
import com.garbelix.sdk.paymentmixture.utils.DataParse;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

public class QueryPaymentDiscountResultAction implements IAction {
    private static final String TAG = "QueryPaymentDiscountResultAction";

    @Override
    public void execute(String message) {
        // A null parse result becomes 129304.
        ResponseResult result = DataParse.parsePurchaseItemDetail(message);
        if (result == null) {
            PLogUtils.e(TAG, "parse data error");
            result = new ResponseResult<>();
            result.setException(new PException("129304", "Parse payment discount data error"));
        } else if (result.getException().isOccurred()) {
            PLogUtils.d(TAG, "onEvent: get payment method item detail error: " + result.getException().getReadableUniqueCode());
            // A negative code such as "-2" gives 129303 and any other number gives 129302. A code
            // that is not numeric keeps 129304.
            String code = result.getException().getCode();
            String errorCode = "129304";
            try {
                int _code = Integer.parseInt(code);
                if (_code < 0) {
                    errorCode = "129303";
                } else {
                    //business error, query payment discount fail
                    errorCode = "129302";
                }

            } catch (Exception ignore) {
            }
            // The message is prefixed, and the original exception is kept as the third argument.
            result.setException(new PException(errorCode, "Query payment discount business error: " + result.getException().getMessage(), result.getException()));
        }
        ECEventData.Builder builder = ECEventData.builder()
                .stage("query_payment_discount_result")
                .code(result.getException().getCode())
                .message(result.getException().getMessage());
        // The raw message is attached to the tracking event only on failure.
        if (result.getException().isOccurred()) {
            builder.data(message);
        }
        builder.build().postEvent();
        Event event = new Event();
        event.setEventName("GET_PAYMET_ITEM_DETAIL_RESULT");
        event.setEventData(result);
        NotificationCenter.getInstance().postEvent(event);
    }
}
