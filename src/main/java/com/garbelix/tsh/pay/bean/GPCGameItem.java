/*
 * Parses one store item from the server's JSON into immutable fields. Its price string, currency
 * and micros are kept in a nested Purchase.
 */
package com.garbelix.tsh.pay.bean;

import org.json.JSONObject;

/**
 * An item of the game's store as its server lists it: id, category (11: repayment) and price.
 */
public class GPCGameItem {
    private final int id;
    private final int category;
    private final Purchase purchase;

    public GPCGameItem(JSONObject json) {
        // The opt getters never throw: a missing id or category becomes 0, a missing string
        // becomes empty, and missing micros become 0.
        id = json.optInt("id");
        category = json.optInt("category");
        // For example, the price "$0.99", currency_code "USD" and price_amount_micros 990000 keep
        // the displayed amount and the exact amount side by side.
        purchase = new Purchase(json.optString("price"), json.optString("currency_code"), json.optLong("price_amount_micros"));
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public static class Purchase {
        private final String price;
        private final String currencyCode;
        private final long priceAmountMicros;

        Purchase(String price, String currencyCode, long priceAmountMicros) {
            this.price = price;
            this.currencyCode = currencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getThirdPlatformOriginalCurrencyPrice() {
            return price;
        }

        public String getThirdPlatformPriceCurrencyCode() {
            return currencyCode;
        }

        public long getGooglePlayPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
