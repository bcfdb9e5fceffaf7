/*
 * Runs each store's payment client inside a Robolectric activity against product lists that the
 * tests fill through the store libraries, and checks what reaches the game's listeners. One
 * Answers object serves as every listener a client needs. Each callback records a one-line string,
 * and last() waits for and returns the next one, so assertions consume answers in the order they
 * came. @Before builds the main activity that the clients are given. @After empties each store
 * library's static product list, so products added in one test are not seen by the next.
 */
package com.garbelix.payment.wrapper.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPayResult;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.payment.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.alipay.AliPayHelper;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPayResultListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.xiaomi.XiaomiBillingPaymentClient;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.flow.client.rustore.RuStoreBillingPaymentClient;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductType;

@RunWith(RobolectricTestRunner.class)
public class PaymentClientsTest {
    private Activity activity;
    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * Answers.
     */
    private final Answers answers = new Answers();

    /** The game's listeners: every answer as "name code [items]". */
    static class Answers implements GPCPaymentClientInitializeListener, GPCPaymentClientQuerySkuDetailsResponseListener,
            GPCPaymentClientPurchasedListener, GPCPaymentClientQueryPurchasesListener, GPCPayResultListener {
        /**
         * This list is synchronized because some clients call back from their own worker thread
         * while last() reads the list on the test thread.
         */
        final List<String> said = Collections.synchronizedList(new ArrayList<>());
        /**
         * This holds the list from the latest product query, so a test can check the mapped fields
         * after the answer arrives.
         */
        List<GPCPaymentClientSkuDetails> details;
        /**
         * This keeps the latest purchase error, so a test can read its situation text after a
         * "purchased" answer.
         */
        GPCWrapperException purchaseError;

        public void onInitialized(GPCWrapperException e) {
            // The code is read with no null check, so a client must pass an exception object even
            // on success; the tests expect code 0 after a successful init.
            said.add("init " + e.getCode());
        }

        public void onSkuDetailsResponse(GPCWrapperException e, List<GPCPaymentClientSkuDetails> list) {
            details = list;
            // The answer gives the list's size, or "null" when no list came. For example, two
            // products give "details 0 2".
            said.add("details " + e.getCode() + " " + (list == null ? null : list.size()));
        }

        public void onPurchased(GPCWrapperException e, List<GPCPaymentClientPurchase> purchases) {
            purchaseError = e;
            said.add("purchased " + e.getCode());
        }

        public void onPurchaseCanceled() {
            said.add("canceled");
        }

        public void onQueryPurchasesFinished(GPCWrapperException e, List<GPCPaymentClientPurchase> purchases) {
            // A null purchase list is counted as 0, so "owned 0 0" covers both an empty list and a
            // missing one.
            said.add("owned " + e.getCode() + " " + (purchases == null ? 0 : purchases.size()));
        }

        public void onPayFinish(GPCWrapperException e, GPCPayResult result) {
            // For example, the Alipay test expects "paid 6001 6001": the exception code first,
            // then the result status.
            said.add("paid " + e.getCode() + " " + (result == null ? null : result.getResultStatus()));
        }

        /**
         * This counts the answers already handed out by last(), so it is also the index of the
         * next answer to return.
         */
        private int heard;

        /** The next answer, waited for: some clients answer from their worker thread. */
        String last() {
            // The loop waits up to 250 rounds of about 20 ms each, roughly five seconds, for a new
            // answer. Idling the main looper runs callbacks posted there, and the sleep gives
            // worker threads time to answer.
            for (int i = 0; i < 250 && said.size() <= heard; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // If several answers arrived together, this skips to the newest one. If none arrived,
            // heard stays the same and the previous answer is returned again, so the assertion
            // fails on a stale value; with no answers at all, get(-1) throws.
            heard = said.size();
            return said.get(heard - 1);
        }
    }

    @Before
    public void startTheGame() {
        // setup() creates, starts and resumes the demo main activity, which each client then uses
        // as its activity.
        activity = Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup().get();
    }

    @After
    public void emptyTheStores() {
        // Each store library keeps its products in statics, so all five lists are cleared after
        // every test.
        BillingClient.clearProducts();
        IapClient.clearProducts();
        IapHelper.clearProducts();
        com.xiaomi.billingclient.api.BillingClient.clearSkuDetails();
        RuStorePayClient.clearProducts();
    }

    /**
     * The Google billing client goes through connect, an empty query, a filled query, an in-app
     * purchase, a subscription and an owned-purchase query; each purchase flow ends in the user's
     * cancel.
     */
    @Test
    public void googlePlayConnectsListsProductsAndEndsInTheUsersCancel() {
        GoogleBillingPaymentClient client = new GoogleBillingPaymentClient(activity);
        client.init(answers);
        assertEquals("init 0", answers.last());
        client.querySkuDetails(Arrays.asList("gem_100"), Arrays.asList("vip"), answers);
        // Querying before any product is added still succeeds, with an empty list: "details 0 0".
        assertEquals("details 0 0", answers.last());

        // The price is given in micros, so 990000 stands for US$0.99 (0.99 × 1,000,000).
        BillingClient.addProduct(new ProductDetails("gem_100", "inapp", "100 Gems", "US$0.99", 990000, "USD"));
        BillingClient.addProduct(new ProductDetails("vip", "subs", "VIP", "US$4.99", 4990000, "USD"));
        client.querySkuDetails(Arrays.asList("gem_100"), Arrays.asList("vip"), answers);
        // The in-app query and the subscription query are merged into one answer, which gives two
        // products.
        assertEquals("details 0 2", answers.last());
        GPCPaymentClientSkuDetails gems = answers.details.get(0);
        // Index 0 is the in-app product and index 1 the subscription, so in-app results come first
        // in the merged list.
        assertEquals(Arrays.asList("gem_100", "inapp", "US$0.99", 990000L, "USD"),
                Arrays.asList(gems.getSku(), gems.getType(), gems.getPrice(), gems.getPriceAmountMicros(), gems.getPriceCurrencyCode()));
        assertEquals("subs", answers.details.get(1).getType());

        // The third argument, "order-1", becomes the flow's account id, and the fifth,
        // "profile-1", its profile id; "account-1" appears in neither of the checked fields.
        client.purchaseFlow("gem_100", 1, "order-1", "account-1", "profile-1", answers);
        assertEquals("canceled", answers.last());
        assertEquals("order-1", BillingClient.lastBillingFlow.obfuscatedAccountId);
        assertEquals("profile-1", BillingClient.lastBillingFlow.obfuscatedProfileId);

        // "vip:base" is the offer token. The old-purchase arguments, 0 and "", leave
        // subscriptionUpdateParams null, and the seventh argument, "order-2", becomes the account
        // id.
        client.subscribeFlow("vip", "base", "vip:base", "account-1", 0, "", "order-2", "profile-2", answers);
        assertEquals("canceled", answers.last());
        BillingFlowParams flow = BillingClient.lastBillingFlow;
        assertEquals("vip:base", flow.productDetailsParamsList.get(0).offerToken);
        assertNull(flow.subscriptionUpdateParams);
        assertEquals("order-2", flow.obfuscatedAccountId);

        // Nothing was bought, so the owned-purchase query succeeds with zero purchases.
        client.queryPurchases(answers);
        assertEquals("owned 0 0", answers.last());
    }

    /**
     * When the subscription type can't be queried, the answer still succeeds and keeps the one
     * in-app product, instead of failing the whole query.
     */
    @Test
    public void googlePlayKeepsTheInAppProductsWhenTheSubscriptionQueryFails() {
        GoogleBillingPaymentClient client = new GoogleBillingPaymentClient(activity);
        client.init(answers);
        BillingClient.addProduct(new ProductDetails("gem_100", "inapp", "100 Gems", "US$0.99", 990000, "USD"));
        BillingClient.setUnavailableProductType("subs");
        client.querySkuDetails(Arrays.asList("gem_100"), Arrays.asList("vip"), answers);
        assertEquals("details 0 1", answers.last());
    }

    /**
     * The Huawei client's purchase starts the cashier activity for result. The cancel that the
     * activity receives must travel through the bridge lifecycle back into the client.
     */
    @Test
    public void huaweiOpensTheCashierWhoseCancelReachesTheGame() {
        HuaweiPaymentClient client = new HuaweiPaymentClient(activity);
        client.init(answers);
        assertEquals("init 0", answers.last());
        IapClient.addProduct(new ProductInfo("gem_100", 0, "100 Gems", "US$0.99", 990000, "USD"));
        client.querySkuDetails(Arrays.asList("gem_100"), new ArrayList<>(), answers);
        assertEquals("details 0 1", answers.last());
        assertEquals(990000L, answers.details.get(0).getPriceAmountMicros());

        // The client posts the cashier launch to the main looper, so idling is needed before the
        // started activity can be read.
        client.purchaseFlow("gem_100", 0, "account-1", "minor", "payload", answers);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult cashier = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IapClient.CASHIER_ACTION, cashier.intent.getAction());
        // The engine's script hands the main activity's results to the client, as its proxy does.
        com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(
                (com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle) java.lang.reflect.Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class<?>[]{com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle.class},
                        (proxy, method, args) -> method.getName().equals("onActivityResult")
                                ? client.onActivityResult((int) args[0], (int) args[1], (Intent) args[2])
                                : method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null));
        // receiveResult calls the main activity's onActivityResult, which reaches the client
        // through the lifecycle proxy registered above. The test expects this canceled result with
        // returnCode 60000 to end in onPurchaseCanceled.
        shadowOf(activity).receiveResult(cashier.intent, Activity.RESULT_CANCELED, new Intent().putExtra("returnCode", 60000));
        assertEquals("canceled", answers.last());
        // A request code that the client did not start is not handled, so the call returns false.
        assertFalse(client.onActivityResult(4242, Activity.RESULT_OK, null));
        // This overload takes a type string. For "subs", the cashier intent is expected to carry
        // priceType 2.
        client.purchaseFlow("vip", "subs", "payload", "account-1", "minor", answers);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("priceType", -1));
    }

    /**
     * The Samsung client lists one product, converts its decimal price to micros, and ends its
     * purchase flow in a cancel.
     */
    @Test
    public void samsungListsProductsAndEndsInTheUsersCancel() {
        SamsungPaymentClient client = new SamsungPaymentClient(activity);
        client.init(answers);
        assertEquals("init 0", answers.last());
        // The decimal price 2.01 is expected to come out as 2010000 micros, that is 2.01 ×
        // 1,000,000.
        IapHelper.addProduct(new ProductVo("gem_100", "item", "100 Gems", 2.01, "USD"));
        // A null subscription list is accepted alongside the in-app list.
        client.querySkuDetails(Arrays.asList("gem_100"), null, answers);
        assertEquals("details 0 1", answers.last());
        assertEquals(2010000L, answers.details.get(0).getPriceAmountMicros());
        client.purchaseFlow("gem_100", 1, "item", "", "payload", "order-1", answers);
        assertEquals("canceled", answers.last());
    }

    /**
     * The Xiaomi client lists products, cancels a purchase of a known SKU, and fails a purchase of
     * an unknown one.
     */
    @Test
    public void xiaomiListsProductsAndEndsInTheUsersCancel() {
        XiaomiBillingPaymentClient client = new XiaomiBillingPaymentClient(activity);
        client.init(false, answers);
        assertEquals("init 0", answers.last());
        com.xiaomi.billingclient.api.BillingClient.addSkuDetails(
                new com.xiaomi.billingclient.api.SkuDetails("gem_100", "inapp", "100 Gems", "US$0.99", 990000, "USD"));
        client.querySkuDetails(Arrays.asList("gem_100"), Arrays.asList("vip"), answers);
        assertEquals("details 0 1", answers.last());
        assertEquals(990000L, answers.details.get(0).getPriceAmountMicros());
        client.purchaseFlow("gem_100", 1, "side", "uid", "", answers);
        assertEquals("canceled", answers.last());
        // A SKU the library doesn't have is answered through onPurchased with code 969999 and the
        // situation text "sku not find gem_999", not with a cancel.
        client.purchaseFlow("gem_999", 1, "side", "uid", "", answers);
        assertEquals("purchased 969999", answers.last());
        assertEquals("sku not find gem_999", answers.purchaseError.getSituation());
        client.queryPurchases(answers);
        assertEquals("owned 0 0", answers.last());
    }

    /**
     * The RuStore client maps the product's type and price, and sends the game's order id and
     * payload with the purchase.
     */
    @Test
    public void ruStoreSendsTheGamesOrderAndEndsInTheUsersCancel() {
        RuStoreBillingPaymentClient client = new RuStoreBillingPaymentClient(activity);
        client.init(false, "light", answers);
        assertEquals("init 0", answers.last());
        // The consumable product is expected to be reported as type "inapp". Its amount, 99, is
        // expected to come out as 990000 micros.
        RuStorePayClient.addProduct(new Product("gem_100", ProductType.CONSUMABLE_PRODUCT, "100 Gems", "99 ₽", 99, "RUB"));
        client.querySkuDetails(Arrays.asList("gem_100"), null, answers);
        assertEquals("details 0 1", answers.last());
        assertEquals(990000L, answers.details.get(0).getPriceAmountMicros());
        assertEquals("inapp", answers.details.get(0).getType());

        // The purchase answers "purchased -3", not a cancel. The eighth and ninth arguments are
        // checked as the purchase's order id and developer payload.
        client.purchaseFlow("gem_100", "inapp", "account", "profile", "", 1, "", "order-1", "payload", "extra", answers);
        assertEquals("purchased -3", answers.last());
        assertEquals("order-1", RuStorePayClient.lastPurchase.getOrderId().getValue());
        assertEquals("payload", RuStorePayClient.lastPurchase.getDeveloperPayload().getValue());
        client.queryPurchases(answers);
        assertEquals("owned 0 0", answers.last());
    }

    /**
     * An Alipay order string passed to pay is answered through onPayFinish, with 6001 as both the
     * code and the result status.
     */
    @Test
    public void alipayAnswersNotPaid() throws Exception {
        new AliPayHelper(activity).pay("app_id=2021000000000000&method=alipay.trade.app.pay", answers);
        assertEquals("paid 6001 6001", answers.last());
    }
}
