/*
 * Receives a load's outcome: either the items with a none exception, or an error with a null list.
 */
package com.garbelix.tsh.pay.flow.listener;

import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.wrapper.sdk.error.GPCException;

import java.util.List;

public interface ILoadItemsListener {
    void onPaymentItemsLoadFinished(GPCException e, List<GPCGameItem> list);
}
