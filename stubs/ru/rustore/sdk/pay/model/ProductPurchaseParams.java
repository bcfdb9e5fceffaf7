/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay.model;

public class ProductPurchaseParams {
    private final ProductId productId;
    private final OrderId orderId;
    private final DeveloperPayload developerPayload;

    /**
     * Drops quantity, app user id and email, which RuStore's params keep.
     */
    public ProductPurchaseParams(ProductId productId, Quantity quantity, OrderId orderId, DeveloperPayload developerPayload,
                                 Object appUserId, Object appUserEmail) {
        this.productId = productId;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public OrderId getOrderId() {
        return orderId;
    }

    public DeveloperPayload getDeveloperPayload() {
        return developerPayload;
    }

    public ProductId getProductId() {
        return productId;
    }
}
