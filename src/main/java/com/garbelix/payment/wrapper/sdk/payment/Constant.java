/*
 * Two integer constants for tagging an item's type, in-app or subscription.
 */
package com.garbelix.payment.wrapper.sdk.payment;

public final class Constant {
    public static final int ITEM_TYPE_INAPP = 1;
    public static final int ITEM_TYPE_SUB = 2;
}
