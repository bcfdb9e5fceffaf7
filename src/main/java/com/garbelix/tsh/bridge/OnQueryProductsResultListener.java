/*
 * Receives a product query's result code, the products array or null, and a sub-code.
 */
package com.garbelix.tsh.bridge;

import org.json.JSONArray;

public interface OnQueryProductsResultListener {
    void onQueried(int result, JSONArray data, int subCode);
}
