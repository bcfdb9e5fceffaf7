/*
 * Drives PaymentMixture only through performAction and the listener it was given, the way a game
 * would. Actions go in, and messages come out as (action, taskId, json) triples, which are
 * recorded in sent. showSheet sends init, the method list and the item. The sheet then asks for
 * discounts under a task id, and tests answer with a result action that carries that id. Tests
 * then read and click views in the top dialog by their id names. Each perform and click idles the
 * main looper, so posted UI work finishes before the next check.
 */
package com.garbelix.sdk.paymentmixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.syvitia.android.kingdomsmobile.host.Windows;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentMixtureTest {
    /**
     * This is the error object with code "0" that every server answer here embeds to mean success.
     */
    private static final String OK = "\"error\":{\"code\":\"0\",\"message\":\"\"}";
    private static final String INIT = "{\"game_id\":\"1051010201\",\"user_id\":\"42\",\"web_user_agent\":\"ua\",\"web_user_agent_version\":\"1\","
            + "\"sso_token\":\"t\",\"lan\":\"en\",\"original_payment_methods\":[\"google\"]}";
    /**
     * The methods have the keys google, card and web. The tests show card opening a page after
     * create_order, and google being handed back through pay_with_original.
     */
    private static final String METHODS = "{" + OK + ",\"data\":{\"trade_types\":["
            + "{\"key\":\"google\",\"name\":\"Google Play\",\"logo_url\":\"http://127.0.0.1:9/g.png\",\"open_type\":1,\"badges\":[\"hot\"]},"
            + "{\"key\":\"card\",\"name\":\"Card\",\"logo_url\":\"http://127.0.0.1:9/c.png\",\"open_type\":2,\"badges\":[\"good\"]},"
            + "{\"key\":\"web\",\"name\":\"Web pay\",\"open_type\":3,\"badges\":[]}]}}";
    private static final String ITEM = "{\"item_id\":\"gem100\",\"original_price\":{\"price\":\"0.99\",\"currency\":\"USD\",\"price_display\":\"$0.99\"}}";
    /**
     * The discount list puts card first. Only card has a bonus and a coupon, and its 0.89 price is
     * what the sheet shows once card is chosen.
     */
    private static final String DISCOUNTS = "{" + OK + ",\"data\":{\"list\":["
            + "{\"key\":\"card\",\"bonus_text\":\"+10%\",\"bonus_icon_url\":\"\",\"coupon_no\":\"c1\",\"price\":\"0.89\",\"currency\":\"USD\",\"price_display\":\"$0.89\"},"
            + "{\"key\":\"web\",\"bonus_text\":\"\",\"bonus_icon_url\":\"\",\"coupon_no\":\"\",\"price\":\"0.99\",\"currency\":\"USD\",\"price_display\":\"$0.99\"},"
            + "{\"key\":\"google\",\"bonus_text\":\"\",\"bonus_icon_url\":\"\",\"coupon_no\":\"\",\"price\":\"0.99\",\"currency\":\"USD\",\"price_display\":\"$0.99\"}]}}";

    /**
     * Messages are appended in the order sent, and last() searches from the end, so it finds the
     * newest message for an action.
     */
    private final List<String[]> sent = new ArrayList<>();

    @Before
    public void open() {
        USDKDemoCustomMainActivity activity = Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup().get();
        PaymentMixture.initWithListener(activity, (action, taskId, json) -> sent.add(new String[]{action, taskId, json}));
    }

    @Test
    public void theSheetListsTheMethodsAndTakesOnlyTheDiscountOfItsOwnTask() {
        showSheet();
        // The discount answer must carry the task id of the latest query.
        String task = last("query_payment_discount")[1];
        // An answer under another task id is ignored, so the first row's bonus stays empty.
        perform("query_payment_discount_result", "another-task", DISCOUNTS);
        assertEquals("", text("tv_bonus", 0));
        perform("query_payment_discount_result", task, DISCOUNTS);
        // Row 0 now shows Card, although the method list put google first, so the rows follow the
        // order of the discount list.
        assertEquals("Card", text("tv_paymentmethod_name", 0));
        assertEquals("+10%", text("tv_bonus", 0));
        assertEquals("Pay", text("tv_purchase", 0));
    }

    @Test
    public void payingWithAWebMethodCreatesTheOrderAndOpensItsPageWhoseBridgeClosesIt() throws Exception {
        showSheet();
        perform("query_payment_discount_result", last("query_payment_discount")[1], DISCOUNTS);
        // Choosing row 0 (card) shows its discounted price, $0.89, in place of the item's $0.99.
        click("rl_item_container", 0);
        assertEquals("$0.89", text("tv_price", 0));
        click("tv_purchase", 0);
        // The create_order message carries the chosen row's key and coupon number.
        String[] order = last("create_order");
        assertEquals("card", new JSONObject(order[2]).getString("key"));
        assertEquals("c1", new JSONObject(order[2]).getString("coupon_no"));
        // A create_order answer that carries a pay_url opens a dialog whose WebView loads that
        // URL.
        perform("create_order_result", order[1], "{" + OK + ",\"data\":{\"trade_type\":\"card\",\"pay_url\":\"https://pay.example/p?o=1\"}}");

        WebView page = Windows.find(Windows.topDialog(), WebView.class);
        assertEquals("https://pay.example/p?o=1", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("gpc");
        String message = "{\"handler\":\"PaymentMixture.CloseView\"}";
        // The bridge message is URL-encoded and then Base64-encoded with no line wraps, which is
        // the form the bridge is handed here.
        bridge.getClass().getMethod("GPCJavaScriptBridge_JSToNative", String.class).invoke(bridge,
                Base64.encodeToString(URLEncoder.encode(message, "UTF-8").getBytes(), Base64.NO_WRAP));
        // The finish message can come later than the call, so the test waits up to 50 rounds of
        // about 20 ms each.
        for (int i = 0; i < 50 && last("payment_mixture_finish") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("card", new JSONObject(last("payment_mixture_finish")[2]).getString("trade_type"));
    }

    @Test
    public void theStoreMethodIsHandedBackAndClosingCancels() throws Exception {
        showSheet();
        perform("query_payment_discount_result", last("query_payment_discount")[1], DISCOUNTS);
        // Row 2 is google, third in the discount order. Paying with it sends pay_with_original
        // with the key and item id, instead of create_order.
        click("rl_item_container", 2);
        click("tv_purchase", 0);
        JSONObject original = new JSONObject(last("pay_with_original")[2]);
        assertEquals("google", original.getString("key"));
        assertEquals("gem100", original.getString("item_id"));

        // The sheet is shown again; closing it with iv_close sends payment_mixture_cancel.
        showSheet();
        click("iv_close", 0);
        assertNotNull(last("payment_mixture_cancel"));
    }

    @Test
    public void aBadMethodListReportsAnErrorAndTheSheetWorksAgainAfterADestroy() throws Exception {
        perform("init_flow", null, INIT);
        // The malformed method list makes the later show report payment_mixture_error with a code
        // that starts with "129".
        perform("update_payment_method", null, "{bad");
        perform("show_payment_mixture", null, ITEM);
        assertTrue(new JSONObject(last("payment_mixture_error")[2]).getJSONObject("error").getString("code").startsWith("129"));

        // After onDestroy, init is called again with the activity that PaymentMixture still
        // returns, and the sheet asks for discounts again.
        PaymentMixture.onDestroy();
        PaymentMixture.initWithListener(PaymentMixture.getActivity(), (action, taskId, json) -> sent.add(new String[]{action, taskId, json}));
        showSheet();
        assertNotNull(last("query_payment_discount")[1]);
    }

    private void showSheet() {
        perform("init_flow", null, INIT);
        perform("update_payment_method", null, METHODS);
        perform("show_payment_mixture", null, ITEM);
    }

    private static void perform(String action, String taskId, String json) {
        PaymentMixture.performAction(action, taskId, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This returns null when the action was never sent, so last(...)[1] then throws and fails the
     * test.
     */
    private String[] last(String action) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(action)) {
                return sent.get(i);
            }
        }
        return null;
    }





    /**
     * Rows repeat the same id names, so n picks which match in the top dialog is used.
     */
    private static String text(String name, int n) {
        return ((TextView) Windows.byIdName(Windows.topDialog(), name, n)).getText().toString();
    }

    private static void click(String name, int n) {
        Windows.byIdName(Windows.topDialog(), name, n).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
