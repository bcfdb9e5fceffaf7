/*
 * Stand-in for Google Play Billing (com.android.billingclient): no published version has both the
 * list form of ProductDetailsResponseListener and the discount and quantity details that the code
 * calls, and this host has no Play Store. A store that is there and answers unpaid.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A product of the store: a one-time product with its price, or a subscription with one offer of
 * one monthly phase at that price.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String formattedPrice;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public ProductDetails(String productId, String productType, String name, String formattedPrice, long priceAmountMicros,
                          String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Title and description both give the name here, where the library reads each from its own
     * field of the product.
     */
    public String getTitle() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        /** No discount: no full price, no discount, no quantity limit. */
        public Long getFullPriceMicros() {
            return null;
        }

        public DiscountDisplayInfo getDiscountDisplayInfo() {
            return null;
        }

        public LimitedQuantityInfo getLimitedQuantityInfo() {
            return null;
        }

        public final class DiscountDisplayInfo {
            public Integer getPercentageDiscount() {
                return null;
            }

            public DiscountAmount getDiscountAmount() {
                return null;
            }

            public final class DiscountAmount {
                public long getDiscountAmountMicros() {
                    return 0;
                }

                public String getDiscountAmountCurrencyCode() {
                    return priceCurrencyCode;
                }

                public String getFormattedDiscountAmount() {
                    return "";
                }
            }
        }

        public final class LimitedQuantityInfo {
            public int getMaximumQuantity() {
                return 0;
            }

            public int getRemainingQuantity() {
                return 0;
            }
        }
    }

    public final class SubscriptionOfferDetails {
        public String getOfferToken() {
            // The offer token is made from the product id, where the library's is an opaque token
            // issued by Play.
            return productId + ":base";
        }

        public List<String> getOfferTags() {
            return Collections.emptyList();
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        /**
         * Every phase is one month, whatever the product; the library reports each offer's own
         * phases and periods.
         */
        public String getBillingPeriod() {
            return "P1M";
        }

        public int getBillingCycleCount() {
            return 0;
        }

        /**
         * Mode 1 is the library's INFINITE_RECURRING, so with a cycle count of 0 each offer seems
         * to renew monthly without end.
         */
        public int getRecurrenceMode() {
            return 1;
        }
    }
}
