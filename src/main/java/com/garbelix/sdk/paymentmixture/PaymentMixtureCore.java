/*
 * Bridges UI events to outbound actions: init registers one observer with NotificationCenter for
 * six event names. Each matching event becomes an ActionsManager.requestAction call with an action
 * name and a JSON string, and most also post an ECEventData tracking event first. The three
 * closing events reset DataCenter and ActionsManager state before sending their request. destroy
 * unregisters the observer and clears both collaborators.
 */
package com.garbelix.sdk.paymentmixture;

import com.garbelix.sdk.paymentmixture.action.ActionsManager;
import com.garbelix.sdk.paymentmixture.event.CreateOrderEventData;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.event.Event;
import com.garbelix.sdk.paymentmixture.event.EventObserver;
import com.garbelix.sdk.paymentmixture.event.GetPaymentMethodDetailsEventData;
import com.garbelix.sdk.paymentmixture.event.NativePurchaseEventData;
import com.garbelix.sdk.paymentmixture.event.NotificationCenter;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMixtureCore {
    private static final String TAG = "PaymentMixtureCore";
    private DataCenter dataCenter;
    private ActionsManager actionManager;
    private EventObserver observer;

    /**
     * Both collaborators are created once per core and never replaced; destroy calls destroy on
     * them but keeps the objects.
     */
    public PaymentMixtureCore() {
        dataCenter = new DataCenter();
        actionManager = new ActionsManager();
    }

    public DataCenter getDataCenter() {
        return dataCenter;
    }

    public ActionsManager getActionManager() {
        return actionManager;
    }

    public void init() {
        initEventListener();
    }

    /**
     * Only forwards to the ActionsManager; the core keeps no listener reference of its own.
     */
    public void setListener(final PaymentMixtureListener listener) {
        PLogUtils.d(TAG, "PaymentMixture initialized with listener");
        actionManager.initWithListener(listener);
    }

    public void performAction(String action, String successCallback, String failCallback){
        actionManager.performAction(action, successCallback, failCallback);
    }

    private void initEventListener() {
        // This guard keeps a second init from building and registering another observer while one
        // is still set.
        if (observer != null) {
            PLogUtils.d(TAG, "Event observer already initialized");
            return;
        }

        observer = new EventObserver() {
            @Override
            public void onEvent(Event event) {
                String eventName = event.getEventName();
                // Names are matched with equals against the list in getInterestedEventTypes; any
                // other name has no effect, and a null name would throw.
                if (eventName.equals("GET_PAYMET_ITEM_DETAIL")) {
                    //服务端问询支付方式打点
                    ECEventData.builder().stage("query_payment_discount").build().postEvent();

                    // The payload is cast to the type tied to this event name, so a mismatched
                    // payload throws ClassCastException.
                    GetPaymentMethodDetailsEventData eventDataProtocol = (GetPaymentMethodDetailsEventData) event.getEventData();
                    actionManager.requestAction("query_payment_discount", eventDataProtocol.toJson());
                } else if (eventName.equals("CREATE_ORDER")) {
                    CreateOrderEventData eventDataProtocol = (CreateOrderEventData) event.getEventData();
                    //问询创建订单打点
                    ECEventData.builder().stage("create_order").data(eventDataProtocol.toJson()).build().postEvent();

                    actionManager.requestAction("create_order", eventDataProtocol.toJson());
                } else if (eventName.equals("NATIVE_PURCHASE")) {
                    // Item and traceId are already reset when requestAction is called for
                    // pay_with_original.
                    onCloseView();
                    NativePurchaseEventData eventDataProtocol = (NativePurchaseEventData) event.getEventData();
                    actionManager.requestAction("pay_with_original", eventDataProtocol.toJson());
                } else if (eventName.equals("CLOSE_VIEW")) {
                    //收银台自营Payer结束打点
                    ECEventData.builder().stage("payment_mixture_cancel").build().postEvent();

                    onCloseView();
                    actionManager.requestAction("payment_mixture_cancel", "");
                } else if (eventName.equals("CLOSE_WEBVIEW")) {
                    // Here the payload is a raw JSONObject; optString gives an empty string for a
                    // missing url or trade_type.
                    JSONObject eventJson = (JSONObject) event.getEventData();
                    String url = eventJson.optString("url");
                    String tradeType = eventJson.optString("trade_type");

                    // The tracking payload renames trade_type to key: trade_type card with url u
                    // becomes key card with url u. requestAction still gets the full original
                    // JSON.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("key",tradeType);
                        jsonObject.put("url",url);
                    }catch (JSONException e){
                        PLogUtils.e(TAG, "Error constructing ECEventData JSON: " + e.getMessage());
                    }

                    ECEventData.builder().stage("payment_mixture_finish").data(jsonObject.toString()).build().postEvent();

                    onCloseView();
                    actionManager.requestAction("payment_mixture_finish", eventJson.toString());
                }else if(eventName.equals("PAYMENT_MIXTURE_EVENT")){
                    // Tracking events are relayed as they are, without posting another tracking
                    // event.
                    ECEventData eventData = (ECEventData) event.getEventData();
                    actionManager.requestAction("payment_mixture_event", eventData.toJson());
                }
            }

            @Override
            public String[] getInterestedEventTypes() {
                return new String[]{
                        "GET_PAYMET_ITEM_DETAIL",
                        "CREATE_ORDER",
                        "NATIVE_PURCHASE",
                        "CLOSE_VIEW",
                        "CLOSE_WEBVIEW",
                        "PAYMENT_MIXTURE_EVENT"
                };
            }
        };

        NotificationCenter.getInstance().registerObserver(observer);
    }

    /**
     * Shared reset for the three closing events: clears the current item and trace id, then the
     * action manager's per-view state.
     */
    public void onCloseView() {
        PLogUtils.d(TAG, "onCloseView called, clearing callback action tasks");
        dataCenter.onCloseView();
        actionManager.onCloseView();
    }

    public void destroy(){
        PLogUtils.d(TAG, "Destroying PaymentMixtureCore");
        // Unregistering first means no event reaches the collaborators after they are cleared.
        // Nulling observer lets a later init register again.
        if(observer != null){
            PLogUtils.d(TAG, "Unregistering event observer");
            NotificationCenter.getInstance().unregisterObserver(observer);
            observer = null;
        }
        dataCenter.destroy();
        actionManager.destroy();
    }
}
