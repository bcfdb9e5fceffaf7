/*
 * Opens the payment dialog for the item described in a show_payment_mixture message, unless the
 * earlier init or update step failed. A new trace id is set at the start and cleared on both
 * failure paths. The constructor's arguments come from ActionsManager's stored status and the raw
 * data of the step that status belongs to.
 */
package com.garbelix.sdk.paymentmixture.action;

import com.garbelix.sdk.paymentmixture.PaymentMixture;
import com.garbelix.sdk.paymentmixture.bean.PException;
import com.garbelix.sdk.paymentmixture.bean.PurchaseItem;
import com.garbelix.sdk.paymentmixture.biz.ui.PaymentMixtureDialog;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPaymentMixtureAction implements IAction {
    private static final String TAG = "ShowPaymentMixtureAction";
    private static final String SHOW_PAYMENT_MIXTURE = "show_payment_mixture";

    /**
     * Status of the earlier step that ActionsManager chose. A null value is treated as no error.
     */
    private PException exception;
    /**
     * Raw message of that step, attached to the tracking event when the show is aborted.
     */
    private String previousData;

    public ShowPaymentMixtureAction(PException exception, String previousData) {
        this.exception = exception;
        this.previousData = previousData;
    }

    @Override
    public void execute(String data) {
        PaymentMixture.getDataCenter().setTraceId(UUID.randomUUID().toString());
        // The error goes to the host through sendPaymentMixtureError, and a tracking event is
        // posted with the earlier step's data.
        if (exception != null && exception.isOccurred()) {
            PLogUtils.e(TAG, "Action execution aborted due to exception: " + exception.toString());
            PaymentMixture.getActionsManager().sendPaymentMixtureError(exception.getCode(), exception.getMessage());
            ECEventData.builder()
                    .stage(SHOW_PAYMENT_MIXTURE)
                    .code(exception.getCode())
                    .message(exception.getMessage())
                    .data(previousData)
                    .build().postEvent();
            PaymentMixture.getDataCenter().setTraceId("");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            PurchaseItem item = new PurchaseItem();
            // On Android's org.json, isNull is also true for a missing key, so absent fields are
            // left unset. If original_price is not an object, a JSONException goes to the 129201
            // path.
            if (!jsonObject.isNull("item_id")) {
                item.setItemId(jsonObject.getString("item_id"));
            }
            if (!jsonObject.isNull("original_price")) {
                JSONObject original_price = jsonObject.getJSONObject("original_price");
                if (!original_price.isNull("price")) {
                    item.setPrice(original_price.getString("price"));
                }
                if (!original_price.isNull("currency")) {
                    item.setCurrency(original_price.getString("currency"));
                }
                if (!original_price.isNull("price_display")) {
                    item.setItemPrice(original_price.getString("price_display"));
                }
            }
            ECEventData.builder()
                    .stage(SHOW_PAYMENT_MIXTURE)
                    .build().postEvent();
            // The item is stored before showDialog, which reads it back from the data center.
            PaymentMixture.getDataCenter().setItem(item);
            showDialog();
        } catch (JSONException e) {
            PLogUtils.e(TAG, "JSON parsing error: " + e.getMessage());
            // Malformed show data is reported as 129201, with the raw data in the tracking event.
            PaymentMixture.getActionsManager().sendPaymentMixtureError("129201", "data parsing error");
            ECEventData.builder()
                    .stage(SHOW_PAYMENT_MIXTURE)
                    .code("129201")
                    .message("data parsing error")
                    .data(data)
                    .build().postEvent();
            PaymentMixture.getDataCenter().setTraceId("");
        }
    }

    private void showDialog() {
        PLogUtils.d(TAG, "Displaying Payment Mixture Dialog");
        PaymentMixtureDialog paymentMixtureDialog = new PaymentMixtureDialog(PaymentMixture.getActivity());
        // The dialog shows the method list that UpdatePaymentMethodAction last filtered and
        // stored.
        paymentMixtureDialog.setPaymentMethodList(PaymentMixture.getDataCenter().getPaymentMethodList());
        paymentMixtureDialog.setPurchaseItem(PaymentMixture.getDataCenter().getItem());
        paymentMixtureDialog.showDialog();
    }
}
