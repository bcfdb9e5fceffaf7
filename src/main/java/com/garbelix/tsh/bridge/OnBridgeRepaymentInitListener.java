package com.garbelix.tsh.bridge;

/**
 * A ticket page's view of the repayment: each stage of a purchase, with the codes the page shows.
 */
public interface OnBridgeRepaymentInitListener {
    void onGatewayFailed(int bridgeGatewayConnectState);

    void onRepaymentFailed(int error);

    /**
     * code tells a cancel from other failures; underlyingErrorCode is the repayment's own code.
     */
    void onTransactionPurchaseFailed(int code, int underlyingErrorCode);

    void onTransactionPurchaseFinished();

    void onTransactionPurchasePurchased();

    void onTransactionPurchasePurchasing();
}
