/*
 * Maps each named page call to an action on the panel's GPCJavaScriptUIBehaviour and replies
 * success, or failure 100400 when no behaviour is set or the action throws. put wraps most calls
 * and replies at once. The close-button call instead holds its reply in a static
 * GPCBlockingResponser until sendCloseButtonDefaultBehaviourResponser sends it. The static script
 * builders produce the messages the panel itself sends to the page.
 */
package com.garbelix.operations.web.bridge;

import android.app.Activity;

import com.garbelix.sdk.paymentmixture.webview.bridge.GPCJavaScriptBaseBridge;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCBlockingResponser;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.wrapper.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Bridge named "gpc_jsbridge_common": lets the page set up the panel around it (title, navigation
 * bar, buttons, error page, history, closing) and tells the page what the panel does (back,
 * scroll to top, disappearing, keyboard height, its close button when the page took it over).
 */
public class GPCJavaScriptCommonBridge extends GPCJavaScriptBaseBridge implements GPCJavaScriptBridge {
    private static final String TAG = "GPCJavaScriptCommonBridge";
    private static final String KEY_HANDLER_SET_CLOSE_BUTTON_DEFAULT_BEHAVIOUR = "Common.SetCloseButtonDefaultBehaviour";

    /**
     * The page's call that took the close button over, answered when the button is clicked.
     */
    private static GPCBlockingResponser closeButtonResponser;

    /**
     * Set by the panel through setBehaviour; until then every call fails with 100400.
     */
    private GPCJavaScriptUIBehaviour behaviour;

    private interface Action {
        void run(GPCJavaScriptUIBehaviour behaviour, JSONObject parameter);
    }

    public GPCJavaScriptCommonBridge(Activity activity) {
        super(activity);
        // A missing key reads as empty or false through optString and optBoolean, so an empty
        // object sets an empty title or shows the button.
        put("Common.SetTitle", (b, p) -> b.setTitle(p.optString("title")));
        put("Common.SetTitleColor", (b, p) -> b.setTitleColor(p.optString("color")));
        put("Common.SetNavBarBackground", (b, p) -> b.setNavBarBackground(p.optString("color")));
        put("Common.SetNavBarCloseButton", (b, p) -> b.setNavBarCloseButton(p.optBoolean("hidden")));
        put("Common.SetNavBarBackButton", (b, p) -> b.setNavBarBackButton(p.optBoolean("hidden")));
        put("Common.SetHomePageHidden", (b, p) -> b.setHomePageHidden(p.optBoolean("hidden")));
        put("Common.SetRippleColor", (b, p) -> b.setRippleColor(p.optString("color")));
        put("Common.SetNavBarButtonStyle", (b, p) -> b.setNavBarButtonStyle(p.optString("style")));
        put("Common.ShowWebErrorPage", (b, p) -> b.showWebErrorPage());
        put("Common.ClearHistory", (b, p) -> b.clearHistory());
        put("Common.CloseView", (b, p) -> b.closeView());
        put("Common.GoBack", (b, p) -> b.goBack());
        // Not wrapped by put, because when enabled its reply is held back rather than sent at
        // once.
        handlers.put(KEY_HANDLER_SET_CLOSE_BUTTON_DEFAULT_BEHAVIOUR, (caller, callback) -> {
            if (behaviour == null) {
                callback.onResponse(new GPCJavaScriptResponser(caller).setFailedParameter("100400", "behaviour is null"));
                return;
            }
            // No parameter or no enabled key counts as disabled.
            boolean enabled = caller.getParameter() != null && caller.getParameter().optBoolean("enabled");
            behaviour.setCloseButtonDefaultBehaviour(enabled);
            // Locks on the class because the held reply is static, shared by every instance and
            // taken by sendCloseButtonDefaultBehaviourResponser.
            synchronized (GPCJavaScriptCommonBridge.class) {
                // An earlier held reply is dropped unanswered, so only the latest caller hears of
                // the click.
                closeButtonResponser = null;
                if (enabled) {
                    // Keeps this caller and callback; the page gets no reply now, only when the
                    // button is clicked.
                    closeButtonResponser = new GPCBlockingResponser();
                    closeButtonResponser.createResponser(caller, callback);
                    return;
                }
            }
            // Disabling replies at once.
            callback.onResponse(new GPCJavaScriptResponser(caller).setSuccessParameter());
        });
    }

    /**
     * Each wrapped call gets exactly one reply: success after the action runs, or failure 100400
     * with the exception's message.
     */
    private void put(String name, final Action action) {
        handlers.put(name, (caller, callback) -> {
            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
            try {
                if (behaviour == null) {
                    throw new Exception("behaviour is null");
                }
                // Actions get an empty object instead of null, so their opt lookups fall back to
                // defaults.
                action.run(behaviour, caller.getParameter() == null ? new JSONObject() : caller.getParameter());
                responser.setSuccessParameter();
            } catch (Exception e) {
                LogUtils.e(TAG, "handle: ", e);
                responser.setFailedParameter("100400", e.getMessage());
            }
            // Sent after the try, so both outcomes reach the page.
            callback.onResponse(responser);
        });
    }

    public void setBehaviour(GPCJavaScriptUIBehaviour behaviour) {
        this.behaviour = behaviour;
    }

    @Override
    public String getBridgeName() {
        return "gpc_jsbridge_common";
    }

    @Override
    public String getBridgeVersion() {
        return "1.0.0_2";
    }

    @Override
    public HashMap<String, GPCJavaScriptHandler> getRegister() {
        // The map the constructor filled, one handler per call name.
        return handlers;
    }

    /**
     * Answers the page that took the close button over; once, as the button then closes again.
     */
    public static void sendCloseButtonDefaultBehaviourResponser() {
        GPCBlockingResponser blocking;
        // Takes and clears the held reply under the lock, so a second click finds none and only
        // logs.
        synchronized (GPCJavaScriptCommonBridge.class) {
            blocking = closeButtonResponser;
            closeButtonResponser = null;
        }
        if (blocking == null) {
            LogUtils.e(TAG, "sendCloseButtonDefaultBehaviourResponser: blocking is null");
            return;
        }
        GPCJavaScriptResponser responser = blocking.getResponser();
        responser.setSuccessParameter();
        // The page sees a success reply with clicked set to 1.
        responser.putParameter("clicked", 1);
        blocking.getCallback().onResponse(responser);
    }

    public static String getGoBackResponserJS() {
        return new GPCJavaScriptResponser("Common.GoBack").toJs();
    }

    public static String getScrollToTopResponserJS() {
        return new GPCJavaScriptResponser("Common.ScrollToTop").toJs();
    }

    public static String getDidDisappearResponserJS() {
        return new GPCJavaScriptResponser("Common.DidDisappear").toJs();
    }

    /**
     * The height goes in as given, under the key height.
     */
    public static String getKeyboardDisplayHeightResponserJS(int height) {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser("Common.KeyboardDisplayHeight");
        responser.putParameter("height", height);
        return responser.toJs();
    }
}
