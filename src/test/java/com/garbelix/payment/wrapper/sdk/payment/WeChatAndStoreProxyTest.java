/*
 * Checks two things: the answers WechatPayHelper gives when WeChat is missing and when
 * WXPayEntryActivity receives WeChat's response, and which store client IGGPaymentClientProxy
 * builds for each type number. It reuses PaymentClientsTest.Answers as the listener. The proxy
 * keeps its chosen client and the legacy switch in statics, so @After resets both, and the proxy
 * test also resets them part way through, before it turns on the legacy switch.
 */
package com.garbelix.payment.wrapper.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.google.GoogleIabHelperPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.payment.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;
import com.garbelix.wrapper.sdk.general_payment.WechatPayHelper;
import com.syvitia.android.kingdomsmobile.wxapi.WXPayEntryActivity;
import com.syvitia.sdk.unity.USDKDemoCustomMainActivity;
import com.syvitia.wrapper.sdk.payment.flow.client.IGGPaymentClientProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatAndStoreProxyTest {
    private Activity activity;
    /**
     * A fresh instance is built for each test. The WeChat test reads said.get(i) directly, to
     * check answers by their position without waiting.
     */
    private final PaymentClientsTest.Answers answers = new PaymentClientsTest.Answers();

    @Before
    public void startTheGame() {
        activity = Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup().get();
    }

    /** The proxy keeps its client in a static: each test starts without one. */
    @After
    public void dropTheProxysClient() throws Exception {
        java.lang.reflect.Field client = IGGPaymentClientProxy.class.getDeclaredField("paymentClient");
        client.setAccessible(true);
        // With a null target, Field.set writes the static field, which drops the kept client.
        client.set(null, null);
        IGGPaymentClientProxy.USE_LEGACY_VERSION = false;
    }

    @Test
    public void weChatPayTellsTheGameWeChatIsMissingAndHandsOnWeChatsAnswer() {
        WechatPayHelper helper = new WechatPayHelper("wx0000000000000000");
        helper.pay("{\"appid\":\"wx0000000000000000\",\"prepayid\":\"p1\",\"sign\":\"s\",\"partnerid\":\"1\","
                + "\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"timestamp\":\"1\"}", answers);
        // The missing-app answer arrives before pay returns: code 120801, with no result.
        assertEquals("paid 120801 null", answers.said.get(0));

        // The extras are the ones the entry activity reads as WeChat's response. Each response
        // reaches the listener from pay, with errcode as the code.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paid 0 null", answers.said.get(1));
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", -2)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paid -2 null", answers.said.get(2));
        // destroy comes only after both entry activity responses have been handed on.
        helper.destroy();
    }

    @Test
    public void theProxyChoosesTheStoreByTypeAndHandsCallsToIt() throws Exception {
        // Type 3 selects the Huawei client and type 4 the Samsung client.
        assertTrue(new IGGPaymentClientProxy(activity, 3).getPaymentClient() instanceof HuaweiPaymentClient);
        IGGPaymentClientProxy samsung = new IGGPaymentClientProxy(activity, 4);
        assertTrue(samsung.getPaymentClient() instanceof SamsungPaymentClient);
        samsung.init(answers);
        assertEquals("init 0", answers.last());
        // Calls made on the proxy go to the Samsung client, which answers with the user's cancel.
        samsung.purchaseFlow("gem_100", "inapp", "order-1", "", "", answers);
        assertEquals("canceled", answers.last());
        // This checks the exact class, so for type 1 without the legacy switch it must be the
        // billing client itself, not a subclass.
        assertEquals(GoogleBillingPaymentClient.class, new IGGPaymentClientProxy(activity, 1).getPaymentClient().getClass());
        // This clears the kept client first, so the next proxy makes its choice again under the
        // legacy switch.
        dropTheProxysClient();
        IGGPaymentClientProxy.USE_LEGACY_VERSION = true;
        assertTrue(new IGGPaymentClientProxy(activity, 1).getPaymentClient() instanceof GoogleIabHelperPaymentClient);
    }
}
