/*
 * Turns the host's create_order_result message into a ResponseResult and maps any failure to an
 * SDK error code. It then posts a tracking event and broadcasts the result as CREATE_ORDER_RESULT
 * through NotificationCenter, on success and failure alike.
 */
package com.garbelix.sdk.paymentmixture.action;

import com.garbelix.sdk.paymentmixture.bean.PException;
import com.garbelix.sdk.paymentmixture.bean.ResponseResult;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.event.Event;
import com.garbelix.sdk.paymentmixture.event.NotificationCenter;
import com.garbelix.sdk.paymentmixture.utils.DataParse;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

public class CreateOrderResultAction implements IAction {
    private static final String TAG = "CreateOrderResultAction";

    @Override
    public void execute(String message) {
        ResponseResult result = new ResponseResult<>();
        // The empty result created above is always replaced by the parser's output.
        result = DataParse.parseCreateOrderResult(message);
        if (result == null) {
            PLogUtils.e(TAG, "CreateOrderResultAction parse error: parseCreateOrderResult returned null");
            result = new ResponseResult<>();
            result.setException(new PException("129404", "Data parse error"));
        } else if (result.getException().isOccurred()) {
            PLogUtils.d(TAG, "onEvent: get payment method item detail error: " + result.getException().getReadableUniqueCode());
            // Numeric codes are mapped as follows: "-1" gives 129403, "101004" gives 129405, and
            // "500" gives 129402. A code that is not numeric fails parseInt and keeps 129404.
            String code = result.getException().getCode();
            String errorCode = "129404";
            try {
                int _code = Integer.parseInt(code);
                if (_code < 0) {
                    errorCode = "129403";
                } else if (_code == 101003 || _code == 101004 || _code == 101005 || _code == 101006) {
                    errorCode = "129405";
                } else {
                    errorCode = "129402";
                }
            } catch (Exception ignore) {
            }
            // The original exception is passed as the third argument, together with its message.
            result.setException(new PException(errorCode, result.getException().getMessage(), result.getException()));
        }
        ECEventData.Builder builder = ECEventData.builder()
                .stage("create_order_result")
                .code(result.getException().getCode())
                .message(result.getException().getMessage());
        // The raw message goes into the tracking event only when there is an error.
        if (result.getException().isOccurred()) {
            builder.data(message);
        }
        builder.build().postEvent();
        Event event = new Event();
        event.setEventName("CREATE_ORDER_RESULT");
        event.setEventData(result);
        NotificationCenter.getInstance().postEvent(event);
    }
}
