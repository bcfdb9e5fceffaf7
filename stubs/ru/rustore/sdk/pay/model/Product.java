/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay.model;

/** A product of the store; its price is in minor units (kopecks). */
public class Product {
    private final ProductId productId;
    private final ProductType type;
    private final Title title;
    private final AmountLabel amountLabel;
    private final Price price;
    private final Currency currency;

    public Product(String productId, ProductType type, String title, String amountLabel, int price, String currency) {
        this.productId = new ProductId(productId);
        this.type = type;
        this.title = new Title(title);
        this.amountLabel = new AmountLabel(amountLabel);
        this.price = new Price(price);
        this.currency = new Currency(currency);
    }

    public ProductId getProductId() {
        return productId;
    }

    public ProductType getType() {
        return type;
    }

    public Title getTitle() {
        return title;
    }

    public Description getDescription() {
        return new Description(title.getValue());
    }

    public AmountLabel getAmountLabel() {
        return amountLabel;
    }

    public Price getPrice() {
        return price;
    }

    public Currency getCurrency() {
        return currency;
    }
}
