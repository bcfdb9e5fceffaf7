/*
 * Drives a payment-method picker. It orders the methods the caller supplies and asks for
 * per-method price details and order creation by posting events to NotificationCenter. One
 * observer, registered at construction, handles both result events. Methods with open type 1 are
 * handled natively and never consult price details, while all other methods depend on
 * purchaseDetailState, which moves from LOADING to SUCCESS or ERROR when the detail result
 * arrives. The expected order is setPurchaseItem before init or retry, setPaymentMethodList before
 * any selection, and onDestroy last to unregister the observer. wrapperData is a single list
 * instance shared with the view through getWrapperData.
 */
package com.garbelix.sdk.paymentmixture.biz.presenter;

import com.garbelix.sdk.paymentmixture.PaymentMixture;
import com.garbelix.sdk.paymentmixture.bean.CreateOrderResult;
import com.garbelix.sdk.paymentmixture.bean.PaymentContentModel;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethod;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethodWrapper;
import com.garbelix.sdk.paymentmixture.bean.PurchaseDetailState;
import com.garbelix.sdk.paymentmixture.bean.PurchaseItem;
import com.garbelix.sdk.paymentmixture.bean.PurchaseItemDetail;
import com.garbelix.sdk.paymentmixture.bean.ResponseResult;
import com.garbelix.sdk.paymentmixture.biz.ui.IPaymentContentView;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.event.CreateOrderEventData;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.event.Event;
import com.garbelix.sdk.paymentmixture.event.EventObserver;
import com.garbelix.sdk.paymentmixture.event.GetPaymentMethodDetailsEventData;
import com.garbelix.sdk.paymentmixture.event.NativePurchaseEventData;
import com.garbelix.sdk.paymentmixture.event.NotificationCenter;
import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PaymentContentPresenter {
    private static final String TAG = "PaymentContentPresenter";
    /**
     * Storage key holding the trade type of the last successfully created order; updateWrapperData
     * compares it against each wrapper's item id.
     */
    private static final String LAST_USED_PAYMENT_METHOD_KEY = "LAST_USED_PAYMENT_METHOD_KEY";
    private final IPaymentContentView view;
    private final PaymentContentModel model;
    private final LocalStorage localStorage;

    /**
     * The view reads this same instance through getWrapperData, so it is cleared and refilled in
     * place rather than replaced.
     */
    private final List<PaymentMethodWrapper> wrapperData = new ArrayList<>();
    /**
     * Set by selectPaymentMethod and never reset here; null means nothing has been chosen, which
     * makes purchase show a toast and handleRefreshFooterView show an empty footer.
     */
    private PaymentMethodWrapper selectedPaymentWrapper;
    private EventObserver eventObserver;
    /**
     * Starts as LOADING, so a non-native method selected before any detail result gets the loading
     * footer.
     */
    private PurchaseDetailState purchaseDetailState = PurchaseDetailState.LOADING;
    // The close view event is sent by default; it is disabled once the flow hands off to native payment or a payment web page
    private boolean isSendCloseViewEvent = true;

    public PaymentContentPresenter(IPaymentContentView view) {
        this.view = view;
        this.model = new PaymentContentModel();
        // The last-used key written after order creation is read back from this storage the next
        // time the list is built.
        this.localStorage = new LocalStorage(PaymentMixture.getContext(), "gpc_payment_mixture");
        // Registering here means results can arrive as soon as the presenter exists; onDestroy is
        // the only place it is unregistered.
        registerObserver();
    }

    public void setPaymentMethodList(List<PaymentMethod> list) {
        // A null or empty list leaves the model and wrapperData untouched, so whatever list was
        // shown before stays.
        if (list == null || list.isEmpty()) {
            PLogUtils.e(TAG, "setPaymentMethodList: payment method list is empty");
            return;
        }
        PLogUtils.d(TAG, "data list content: " + list);
        model.setPaymentMethodList(list);
        updateWrapperData(list);
    }

    /**
     * Example: methods A(type 2), N(type 1), B(type 3), C(type 2) with stored key "C" give [C
     * marked last used, A, B, N]. Non-native methods keep their relative order, native ones always
     * come last, and a native method is never marked last used even if its id matches.
     */
    private void updateWrapperData(List<PaymentMethod> list) {
        if (list == null || list.isEmpty()) {
            PLogUtils.e(TAG, "updateWrapperData: payment method list is empty");
            return;
        }
        wrapperData.clear();

        // To adjust the position of the last used payment method,
        // firstly split the list by openType and then move the last used non-native payment method to the front
        List<PaymentMethod> otherList = new ArrayList<>();
        List<PaymentMethod> nativeList = new ArrayList<>();
        for (PaymentMethod item : list) {
            if (item.getOpenType() == 1) {
                nativeList.add(item);
            } else {
                otherList.add(item);
            }
        }

        PLogUtils.d(TAG, "third party payment methods: " + otherList);
        PLogUtils.d(TAG, "native payment methods: " + nativeList);

        String lastTradeType = localStorage.readString(LAST_USED_PAYMENT_METHOD_KEY, "");
        PLogUtils.d(TAG, "last used payment method key: " + lastTradeType);

        PaymentMethodWrapper lastUsedMethod = null;
        for (PaymentMethod item : otherList) {
            PaymentMethodWrapper paymentMethodWrapper = item.toWrapper();
            // If several non-native methods match the stored key, each is flagged but only the
            // last match is kept and moved to the front; earlier matches are not added.
            if (paymentMethodWrapper.getItemId().equals(lastTradeType)) {
                PLogUtils.d(TAG, "set last used payment method: " + paymentMethodWrapper);
                paymentMethodWrapper.setLastUsed(true);
                lastUsedMethod = paymentMethodWrapper;
            } else {
                wrapperData.add(paymentMethodWrapper);
            }
        }

        // Place lastUsedMethod at the front of wrapperData
        if (lastUsedMethod != null) {
            PLogUtils.d(TAG, "Adding last used payment method to the front: " + lastUsedMethod);
            wrapperData.add(0, lastUsedMethod);
        }

        // Then append the native payment methods
        for (PaymentMethod item : nativeList) {
            PaymentMethodWrapper paymentMethodWrapper = item.toWrapper();
            wrapperData.add(paymentMethodWrapper);
        }

        PLogUtils.d(TAG, "Final wrapper data: " + wrapperData);
        view.updatePaymentList();
    }

    /**
     * Skips native methods and ids the model doesn't know. A non-native wrapper is enabled merely
     * because a detail exists; whether that detail is available is checked later, in
     * selectPaymentMethod and handleRefreshFooterView.
     */
    private void updatePurchaseDetailWrapperData() {
        // A null or empty detail list leaves every wrapper as it was and skips the list refresh;
        // the caller still refreshes the footer.
        if (model.getDetailList() == null || model.getDetailList().isEmpty()) {
            PLogUtils.e(TAG, "updatePurchaseDetailWrapperData: purchase detail list is empty");
            return;
        }
        for (PaymentMethodWrapper wrapper : wrapperData) {
            PaymentMethod paymentMethod = model.queryPaymentMethodItem(wrapper.getItemId());
            if (paymentMethod != null && paymentMethod.getOpenType() != 1) {
                PurchaseItemDetail purchaseItemDetail = model.queryPurchaseItemDetail(wrapper.getItemId());
                if (purchaseItemDetail == null) {
                    wrapper.setEnabled(false);
                } else {
                    wrapper.setBonusIconUrl(purchaseItemDetail.getBonusIconUrl());
                    wrapper.setBonusText(purchaseItemDetail.getBonusText());
                    wrapper.setEnabled(true);
                }
                // This uses the wrapper's own selected flag, not selectedPaymentWrapper, so the
                // presenter's selection stays set; one toast is shown per deselected wrapper.
                if (!wrapper.isEnabled() && wrapper.isSelected()) {
                    wrapper.setSelected(false);
                    view.showToast(I18NHelper.getString("gpc_a_payment_methods_unavailable"));
                }
            }
        }
        view.updatePaymentList();
    }

    public void setPurchaseItem(PurchaseItem purchaseItem) {
        model.setPurchaseItem(purchaseItem);
    }

    /**
     * If no purchase item was set, no request is posted and the state stays LOADING, because no
     * result event will ever change it.
     */
    public void init() {
        getPaymentMethodDetails();
        view.updateFootView(false, false, false, "");
    }

    /**
     * Footer flags as used here: the first is true while details load, the second when retry
     * should show, and the third together with a price to display.
     */
    public void selectPaymentMethod(PaymentMethodWrapper wrapper) {
        // The analytics event is posted first, keyed by the wrapper item id; a failure building it
        // is only logged and selection continues.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", wrapper.getItemId());
            ECEventData.builder().stage("user_select_payment")
                    .data(jsonObject.toString()).build().postEvent();
        } catch (Exception e) {
            PLogUtils.e(TAG, "selectPaymentMethod error: " + e.getMessage());
        }

        // Stored before the lookup, so an unknown method still counts as selected and purchase
        // later just logs and returns.
        selectedPaymentWrapper = wrapper;
        PaymentMethod paymentMethod = model.queryPaymentMethodItem(wrapper.getItemId());
        if (paymentMethod == null) {
            PLogUtils.e(TAG, "selectPaymentMethod: payment method not found for wrapper: " + wrapper);
            return;
        }
        // Native methods show the item's own price regardless of detail state, since they never
        // use the fetched details.
        if (paymentMethod.getOpenType() == 1) {
            view.updateFootView(false, false, true, model.getPurchaseItem().getItemPrice());
            return;
        }
        if (purchaseDetailState == PurchaseDetailState.LOADING) {
            view.updateFootView(true, false, false, "");
            return;
        }
        if (purchaseDetailState == PurchaseDetailState.ERROR) {
            view.updateFootView(false, true, false, "");
            return;
        }
        PurchaseItemDetail detail = model.queryPurchaseItemDetail(selectedPaymentWrapper.getItemId());
        // An unavailable method only gets a toast; the footer keeps whatever it showed for the
        // previous selection.
        if (detail == null || !detail.isAvailable()) {
            view.showToast(I18NHelper.getString("gpc_a_payment_methods_unavailable"));
            return;
        }
        view.updateFootView(false, false, true, detail.getPriceDisplay());

    }

    /**
     * Checks run in the same order as in selectPaymentMethod, but the detail lookup and analytics
     * key use paymentMethod.getKey() rather than the wrapper item id.
     */
    public void purchase() {
        if (selectedPaymentWrapper == null) {
            view.showToast(I18NHelper.getString("gpc_a_please_choose_payment_method"));
            return;
        }
        PaymentMethod paymentMethod = model.queryPaymentMethodItem(selectedPaymentWrapper.getItemId());
        if (paymentMethod == null) {
            PLogUtils.e(TAG, "purchase: payment method not found for wrapper: " + selectedPaymentWrapper);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", paymentMethod.getKey());
            ECEventData.builder().stage("user_purchase")
                    .data(jsonObject.toString()).build().postEvent();
        } catch (Exception e) {
            PLogUtils.e(TAG, "selectPaymentMethod error: " + e.getMessage());
        }

        if (paymentMethod.getOpenType() == 1) {
            // Cleared before closing so a later onDestroy does not post CLOSE_VIEW after the flow
            // has handed off to native purchase.
            isSendCloseViewEvent = false;
            nativePurchase(paymentMethod);
            view.closeView();
            return;
        }
        // Returns silently in both states, relying on the footer already showing loading or retry.
        if (purchaseDetailState == PurchaseDetailState.LOADING) {
            PLogUtils.d(TAG, "purchase: purchase detail is still loading");
            return;
        }
        if (purchaseDetailState == PurchaseDetailState.ERROR) {
            PLogUtils.d(TAG, "purchase: purchase detail loading error");
            return;
        }
        PurchaseItemDetail purchaseItemDetail = model.queryPurchaseItemDetail(paymentMethod.getKey());
        if (purchaseItemDetail == null) {
            PLogUtils.e(TAG, "purchase: purchase item detail not found for payment method: " + paymentMethod);
            view.showToast(I18NHelper.getString("gpc_a_payment_methods_unavailable"));
            return;
        }
        // The loading indicator is hidden at the start of CREATE_ORDER_RESULT handling, on success
        // and failure paths alike.
        view.showLoading();
        createOrder(paymentMethod, purchaseItemDetail);
    }

    /**
     * Forces the loading footer even when getPaymentMethodDetails posts nothing because no
     * purchase item is set.
     */
    public void retry() {
        getPaymentMethodDetails();
        view.updateFootView(true, false, false, "");
    }

    private void registerObserver() {
        eventObserver = new EventObserver() {

            @Override
            public void onEvent(Event event) {
                PLogUtils.d(TAG, "onEvent: received event: " + event.getEventName());
                // The event name must match, spelling included, the one in getInterestedEventTypes
                // and the name used by whoever posts the result.
                if ("GET_PAYMET_ITEM_DETAIL_RESULT".equals(event.getEventName())) {
                    PLogUtils.d(TAG, "onEvent: processing get payment method item detail result");
                    if (event.getEventData() == null) {
                        PLogUtils.e(TAG, "onEvent: get payment method item detail result is null");
                        purchaseDetailState = PurchaseDetailState.ERROR;
                        // Locale.US keeps the formatting stable; the fixed code string fills the
                        // localized template because no exception object is available here.
                        String failedToast = String.format(Locale.US, I18NHelper.getString("gpc_a_get_purchase_detail_failed"), "129304");
                        view.showToast(failedToast);
                        handleRefreshFooterView();
                        return;
                    }
                    ResponseResult result = (ResponseResult) event.getEventData();
                    PLogUtils.d(TAG, "onEvent: get payment method item detail result: " + result);
                    // Assumes a non-null exception holder on every ResponseResult; isOccurred
                    // decides between the error and success paths.
                    if (result.getException().isOccurred()) {
                        PLogUtils.d(TAG, "onEvent: get payment method item detail error: " + result.getException());
                        purchaseDetailState = PurchaseDetailState.ERROR;
                        String failedToast = String.format(Locale.US, I18NHelper.getString("gpc_a_get_purchase_detail_failed"), result.getException().getReadableUniqueCode());
                        view.showToast(failedToast);
                        handleRefreshFooterView();
                        return;
                    }
                    PLogUtils.d(TAG, "onEvent: get payment method item detail success");
                    // The state is set before the wrapper and footer updates so that
                    // handleRefreshFooterView sees SUCCESS and hides the retry button.
                    purchaseDetailState = PurchaseDetailState.SUCCESS;
                    // The cast is unchecked; a null list reaches the model,
                    // updatePurchaseDetailWrapperData returns early, and the footer is still
                    // refreshed.
                    List<PurchaseItemDetail> list = (List<PurchaseItemDetail>) result.getResult();
                    model.setDetailList(list);
                    updatePurchaseDetailWrapperData();
                    handleRefreshFooterView();
                } else if ("CREATE_ORDER_RESULT".equals(event.getEventName())) {
                    view.hideLoading();
                    PLogUtils.d(TAG, "onEvent: processing create order result");
                    if (event.getEventData() == null) {
                        PLogUtils.e(TAG, "onEvent: create order result is null");
                        String failedToast = String.format(Locale.US, I18NHelper.getString("gpc_a_create_order_failed"), "129404");
                        view.showToast(failedToast);
                        return;
                    }
                    ResponseResult result = (ResponseResult) event.getEventData();
                    PLogUtils.d(TAG, "onEvent: create order result: " + result);
                    if (result.getException().isOccurred()) {
                        PLogUtils.d(TAG, "onEvent: create order error: " + result.getException().getReadableUniqueCode());
                        String failedToast;
                        // The raw code selects the discount-specific message, while the readable
                        // unique code is what the user sees.
                        if ("129405".equals(result.getException().getCode())) {
                            failedToast = String.format(Locale.US, I18NHelper.getString("gpc_a_create_order_discount_error"), result.getException().getReadableUniqueCode());
                        } else {
                            failedToast = String.format(Locale.US, I18NHelper.getString("gpc_a_create_order_failed"), result.getException().getReadableUniqueCode());
                        }
                        view.showToast(failedToast);
                        return;
                    }
                    PLogUtils.d(TAG, "onEvent: create order success");
                    CreateOrderResult createOrderResult = (CreateOrderResult) result.getResult();
                    // The trade type is persisted before the method lookup, so it becomes the
                    // last-used key even when the lookup below fails.
                    localStorage.writeString(LAST_USED_PAYMENT_METHOD_KEY, createOrderResult.getTradeType());
                    PLogUtils.d(TAG, "create order result: " + createOrderResult);
                    PaymentMethod paymentMethod = model.queryPaymentMethodItem(createOrderResult.getTradeType());
                    if (paymentMethod == null) {
                        PLogUtils.e(TAG, "onEvent: payment method not found for trade type: " + createOrderResult.getTradeType());
                        return;
                    }
                    // Open type 2 opens the internal web view; every other type, including unknown
                    // ones, goes to the outer web view.
                    isSendCloseViewEvent = false;
                    if (2 == paymentMethod.getOpenType()) {
                        view.openInternalWebView(createOrderResult.getTradeType(), paymentMethod.getName(), createOrderResult.getPayUrl());
                    } else {
                        view.openOuterWebView(createOrderResult.getTradeType(), createOrderResult.getPayUrl());
                    }
                }
            }

            @Override
            public String[] getInterestedEventTypes() {
                return new String[]{"GET_PAYMET_ITEM_DETAIL_RESULT", "CREATE_ORDER_RESULT"};
            }
        };
        NotificationCenter.getInstance().registerObserver(eventObserver);
    }

    /**
     * Example: with state ERROR and a selected non-native method lacking details, retry is shown;
     * with state SUCCESS but an unavailable detail, retry stays hidden, since fetching again would
     * not help.
     */
    private void handleRefreshFooterView() {
        if (selectedPaymentWrapper == null) {
            PLogUtils.d(TAG, "onEvent: no payment method selected, skipping foot view update");
            // With no selection, retry is offered only after a failed detail request; during
            // loading or after success the footer stays empty.
            boolean showRetryButton = purchaseDetailState == PurchaseDetailState.ERROR;
            view.updateFootView(false, showRetryButton, false, "");
            return;
        }
        PaymentMethod paymentMethod = model.queryPaymentMethodItem(selectedPaymentWrapper.getItemId());
        // A selection the model no longer knows gets an empty footer with no retry.
        if (paymentMethod == null) {
            PLogUtils.e(TAG, "onEvent: payment method not found for wrapper: " + selectedPaymentWrapper);
            view.updateFootView(false, false, false, "");
            return;
        }
        // Native selections always show the purchase item's price, whatever the detail state.
        if (paymentMethod.getOpenType() == 1) {
            PLogUtils.d(TAG, "onEvent: selected payment method is native, using item price");
            view.updateFootView(false, false, true, model.getPurchaseItem().getItemPrice());
            return;
        }

        PurchaseItemDetail currentPurchaseDetail = model.queryPurchaseItemDetail(selectedPaymentWrapper.getItemId());
        if (currentPurchaseDetail != null && currentPurchaseDetail.isAvailable()) {
            PLogUtils.d(TAG, "onEvent: selected payment method is available, price: " + currentPurchaseDetail.getPriceDisplay());
            view.updateFootView(false, false, true, currentPurchaseDetail.getPriceDisplay());
        } else {
            PLogUtils.d(TAG, "onEvent: selected payment method is not available");
            boolean showRetryButton = purchaseDetailState != PurchaseDetailState.SUCCESS;
            view.updateFootView(false, showRetryButton, false, "");
        }
    }

    /**
     * CLOSE_VIEW is posted only if neither native purchase nor a payment page took over; the
     * observer is unregistered in every case, so no result events reach the view afterwards.
     */
    public void onDestroy() {
        if (isSendCloseViewEvent){
            Event event = new Event();
            event.setEventName("CLOSE_VIEW");
            NotificationCenter.getInstance().postEvent(event);
            PLogUtils.d(TAG, "onDestroy: send CLOSE_VIEW event");
        }
        NotificationCenter.getInstance().unregisterObserver(eventObserver);
    }

    /**
     * Returns the live list rather than a copy, so the view sees every later clear, reorder or
     * flag change.
     */
    public List<PaymentMethodWrapper> getWrapperData() {
        return wrapperData;
    }

    /**
     * Without a purchase item nothing is posted and the state is left unchanged.
     */
    private void getPaymentMethodDetails() {
        if (model.getPurchaseItem() == null) {
            PLogUtils.e(TAG, "getPaymentMethodDetails: purchase item is null");
            return;
        }
        // Setting LOADING before posting means a result delivered during postEvent is not
        // overwritten back to LOADING afterwards.
        purchaseDetailState = PurchaseDetailState.LOADING;
        Event event = new Event();
        event.setEventName("GET_PAYMET_ITEM_DETAIL");
        GetPaymentMethodDetailsEventData data = new GetPaymentMethodDetailsEventData();
        data.setItemId(model.getPurchaseItem().getItemId());
        event.setEventData(data);
        PLogUtils.d(TAG, "getPaymentMethodDetails: posted get payment method details event");
        NotificationCenter.getInstance().postEvent(event);
    }

    /**
     * The method key, coupon and currency come from the fetched detail, so the order uses the
     * detail's pricing rather than the method list; only the item id comes from the purchase item.
     */
    private void createOrder(PaymentMethod paymentMethod, PurchaseItemDetail purchaseItemDetail) {
        Event event = new Event();
        event.setEventName("CREATE_ORDER");
        CreateOrderEventData data = new CreateOrderEventData();
        data.setPaymentMethodKey(purchaseItemDetail.getKey());
        data.setCouponNo(purchaseItemDetail.getCouponNo());
        data.setItemId(model.getPurchaseItem().getItemId());
        data.setCurrency(purchaseItemDetail.getCurrency());
        event.setEventData(data);
        PLogUtils.d(TAG, "createOrder: posted create order event");
        NotificationCenter.getInstance().postEvent(event);
    }

    /**
     * Native purchases skip order creation: only the item id and method key are sent, and purchase
     * closes the view right after posting.
     */
    private void nativePurchase(PaymentMethod paymentMethod) {
        Event event = new Event();
        event.setEventName("NATIVE_PURCHASE");
        NativePurchaseEventData data = new NativePurchaseEventData();
        data.setItemId(model.getPurchaseItem().getItemId());
        data.setKey(paymentMethod.getKey());
        event.setEventData(data);
        PLogUtils.d(TAG, "nativePurchase: posted native purchase event");
        NotificationCenter.getInstance().postEvent(event);
    }
}
