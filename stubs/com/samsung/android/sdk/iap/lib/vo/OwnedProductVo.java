/*
 * Stand-in for the Samsung IAP helper library (a billing service with no Maven artifact): a
 * store that is there and answers unpaid.
 */
package com.samsung.android.sdk.iap.lib.vo;

/** A product the user owns; this store owns none. */
public class OwnedProductVo extends PurchaseVo {
}
