package com.garbelix.payment.wrapper.sdk.payment.flow.client.google;

import android.app.Activity;

import com.syvitia.wrapper.sdk.IGGSDKConstant;

/**
 * The legacy Google Play client that the store-choosing proxy takes when USE_LEGACY_VERSION is
 * set: the same Play billing flow; it keeps the store type the proxy was made for (Google Play or
 * Bazaar).
 */
public class GoogleIabHelperPaymentClient extends GoogleBillingPaymentClient {
    private final IGGSDKConstant.PaymentType paymentType;

    public GoogleIabHelperPaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        // All billing behaviour is inherited; only the store type is added and kept.
        super(activity);
        this.paymentType = paymentType;
    }
}
