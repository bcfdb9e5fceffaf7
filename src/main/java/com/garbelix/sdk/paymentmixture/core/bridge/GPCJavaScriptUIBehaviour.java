/*
 * Callback the bridge uses to ask its host to close.
 */
package com.garbelix.sdk.paymentmixture.core.bridge;

public interface GPCJavaScriptUIBehaviour {

    void closeView();

}
