/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay.model;

public class ProductPurchase extends Purchase {
    private final ProductId productId;
    private final OrderId orderId;
    private final ProductPurchaseStatus status;

    public ProductPurchase(PurchaseId purchaseId, ProductId productId, OrderId orderId, ProductPurchaseStatus status) {
        super(purchaseId);
        this.productId = productId;
        this.orderId = orderId;
        this.status = status;
    }

    public ProductId getProductId() {
        return productId;
    }

    public OrderId getOrderId() {
        return orderId;
    }

    public ProductPurchaseStatus getStatus() {
        return status;
    }
}
