/*
 * Fetches the player's store items from the items path on the game's API gateway, sending the user
 * id and platform as query parameters. The parsed list goes to a listener. The answer arrives in a
 * later callback, and once destroy has been called any answer still pending is dropped. The
 * listener receives the service's error, a format error, or the items.
 */
package com.garbelix.tsh.pay.flow.composing;

import android.app.Activity;

import com.garbelix.ops.PurchaseClient;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.prefixe.ServiceCallAGImpl;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.listener.ILoadItemsListener;
import com.garbelix.wrapper.sdk.error.GPCException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the game's store items for the player from the game's server on the API gateway.
 */
public class PaymentItemsLoadingManager {
    /**
     * Used both to choose the gateway and as the request's path.
     */
    public static final String ITEMS_PATH = "/repayment/v1/items";
    private final String userId;
    private final String platform;
    /**
     * Volatile because destroy and the response callback may run on different threads.
     */
    private volatile boolean destroyed;

    public PaymentItemsLoadingManager(Activity activity, PaymentType type, String userId, String platform, PurchaseClient client) {
        this.userId = userId;
        this.platform = platform;
    }

    public void loadItems(final ILoadItemsListener listener) {
        HashMap<String, String> query = new HashMap<>();
        query.put("user_id", userId);
        query.put("platform", platform);
        // The two further maps are sent empty. The game id is read from the module configuration
        // on each call.
        ServiceCallAGImpl.gateway(ITEMS_PATH, ModulesManager.configuration().getGameId()).call(new GPCServiceRequest(GPCServiceRequest.RequestMethod.GET, ITEMS_PATH,
                query, new HashMap<>(), new HashMap<>(), (exception, response) -> {
            // Checked before any listener call, so a destroyed manager never reports.
            if (destroyed) {
                return;
            }
            if (exception.isOccurred()) {
                listener.onPaymentItemsLoadFinished(exception, null);
                return;
            }
            try {
                // The body must be a top-level JSON array; a JSON object or malformed text lands
                // in the catch as a format error.
                JSONArray array = new JSONArray(response);
                List<GPCGameItem> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not a JSON object throws and fails the whole load, not
                    // only that item.
                    items.add(new GPCGameItem(array.getJSONObject(i)));
                }
                listener.onPaymentItemsLoadFinished(GPCException.noneException(), items);
            } catch (Exception e) {
                listener.onPaymentItemsLoadFinished(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR)), null);
            }
        }));
    }

    public void destroy() {
        destroyed = true;
    }
}
