/*
 * Parses the update_payment_method JSON into a list of payment methods and filters it against the
 * original methods from init_flow. It then stores the list in PaymentMixture's data center and
 * starts downloading the icons. ActionsManager calls parse, checks the result's exception, and
 * calls execute only when there is no error.
 */
package com.garbelix.sdk.paymentmixture.action;

import com.garbelix.sdk.paymentmixture.PaymentMixture;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethod;
import com.garbelix.sdk.paymentmixture.bean.ResponseResult;
import com.garbelix.sdk.paymentmixture.core.download.ImageDownloadCallback;
import com.garbelix.sdk.paymentmixture.core.download.ImageDownloadManager;
import com.garbelix.sdk.paymentmixture.core.download.ImageDownloadRequest;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.utils.DataParse;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdatePaymentMethodAction implements IAction {
    private static final String TAG = "UpdatePaymentMethodAction";

    /**
     * Posts a tracking event, then returns null only when DataParse returns null. A parsed result
     * that carries an error is still returned, so the caller can read its code.
     */
    public static UpdatePaymentMethodAction parse(String jsonString) {
        ECEventData.builder()
                .stage("update_payment_method")
                .build().postEvent();
        UpdatePaymentMethodAction action = new UpdatePaymentMethodAction();
        action.setData(jsonString);
        ResponseResult<List<PaymentMethod>> result = DataParse.parsePaymentMethod(jsonString);
        if (result == null) {
            PLogUtils.e(TAG, "UpdatePaymentMethodAction parse error: parsePaymentMethod returned null");
            return null;
        }
        action.setResult(result);
        return action;
    }

    private String data;
    private ResponseResult<List<PaymentMethod>> result;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ResponseResult<List<PaymentMethod>> getResult() {
        return result;
    }

    public void setResult(ResponseResult<List<PaymentMethod>> result) {
        this.result = result;
    }

    @Override
    public void execute(String message) {
        // Each guard returns before the data center is touched, so the previously stored list
        // stays.
        if (getResult() == null) {
            PLogUtils.e(TAG, "UpdatePaymentMethodAction execute error: result is null");
            return;
        }
        if (getResult().getException() == null) {
            PLogUtils.e(TAG, "UpdatePaymentMethodAction execute error: result exception is null");
            return;
        }
        if (getResult().getException().isOccurred()) {
            PLogUtils.e(TAG, "UpdatePaymentMethodAction execute error: exception occurred, " + getResult().getException().getCode());
            return;
        }


        List<PaymentMethod> list = new ArrayList<>();
        List<PaymentMethod> methods = getResult().getResult();
        for (PaymentMethod method : methods) {
            // Methods with openType 1 are kept only if their key is in the init_flow list. With
            // ["a"] and methods a(1), b(1), c(0), the result is [a, c]. With no list configured, a
            // and b are both dropped.
            if (method.getOpenType() == 1) {
                String key = method.getKey();
                boolean found = false;
                // If the list of original payment methods is empty, we will not add native payment methods to the list.
                //指定了哪些三方支付时，剔除其他不支持的三方支付
                // Ensure we only add native payment methods that are configured in the original payment methods
                if (PaymentMixture.getDataCenter().getPayWithOriginal() == null || PaymentMixture.getDataCenter().getPayWithOriginal().size() == 0) {
                    PLogUtils.d(TAG, "No original payment methods configured, skipping native payment method: " + key);
                    continue;
                }
                for (int i = 0; i < PaymentMixture.getDataCenter().getPayWithOriginal().size(); i++) {
                    if (PaymentMixture.getDataCenter().getPayWithOriginal().get(i).equals(key)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    list.add(method);
                    PLogUtils.d(TAG, "Added native payment method: " + method.getName());
                }
            } else {
                // Non-native payment methods are always added
                list.add(method);
            }
        }
        // This replaces the list that ShowPaymentMixtureAction hands to the dialog.
        PaymentMixture.getDataCenter().setPaymentMethodList(list);
        predownloadPaymentMethodIcons(list);
    }


    /**
     * Builds one download request per kept method and submits them together as an asynchronous
     * batch.
     */
    private void predownloadPaymentMethodIcons(List<PaymentMethod> list) {
        List<ImageDownloadRequest> requests = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            requests.add(getImageDownloadRequest(list.get(i)));
        }
        ImageDownloadManager.downloadImagesAsync(requests);
    }

    private ImageDownloadRequest getImageDownloadRequest(PaymentMethod method) {
        ImageDownloadRequest request = new ImageDownloadRequest();
        request.setName(method.getName());
        request.setImageUrl(method.getImageUrl());
        // The callbacks only log. Nothing is stored and no error is reported.
        request.setCallback(new ImageDownloadCallback() {
            @Override
            public void onSuccess(ImageDownloadRequest request, String localPath) {
                PLogUtils.d(TAG, "Successfully downloaded image: " + request.getName());
            }

            @Override
            public void onFailure(ImageDownloadRequest request, Exception e) {
                PLogUtils.d(TAG, "Failed to download image", e);
            }
        });
        return request;
    }
}
