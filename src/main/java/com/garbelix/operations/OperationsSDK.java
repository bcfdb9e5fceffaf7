package com.garbelix.operations;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.brateno.BuildConfig;
import com.garbelix.community.GameCommunity;
import com.garbelix.livechat.LiveChat;
import com.garbelix.livechat.extended.LiveChatImpl;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.operations.service.CSServiceImpl;
import com.garbelix.prime.PrimeMembership;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NGameLocales;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.webapp.WebApp;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The operations SDK's entry point: its configuration and proxy, its panels (live chat, ticket
 * service, prime membership, game community, web apps) and the push messages it hands its modules.
 */
public class OperationsSDK {
    private static final String TAG = "OperationsSDK";

    private static OperationsSDK instance;

    private final LiveChatImpl liveChat = new LiveChatImpl();
    private final TSHybrid ticketService = new TSHybrid();
    private final PrimeMembership primeMembership = new PrimeMembership();
    private final GameCommunity gameCommunity = new GameCommunity();
    private final WebApp webApp = new WebApp();
    private final List<OperationsSDKModule> modules = new ArrayList<>();

    private OperationsSDK() {
        modules.add(liveChat);
    }

    public static synchronized OperationsSDK sharedInstance() {
        if (instance == null) {
            instance = new OperationsSDK();
        }
        return instance;
    }

    /**
     * The config is the game's primary app config, which points the SDK's services at their
     * servers; the listener is told once it is taken.
     */
    public void initWithConfig(String config, OPSOnPreparedListener listener) {
        GPCNotificationCenter center = ModulesManager.notificationCenter();
        if (center == null) {
            listener.onPrepared(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.LOCAL_DATA_INVALID_ERROR))
                    .suggestion("the operations SDK's application has not started"));
            return;
        }
        if (!TextUtils.isEmpty(config)) {
            center.postNotification(new GPCNotification(GPCNotificationCenter.Notification.PRIMARY_APP_CONFIG_NOTIFICATION_NAME,
                    new LoadedPrimaryAppConfigEvent(config)));
        }
        listener.onPrepared(GPCException.noneException());
    }

    public void setProxy(OperationsCompatProxy proxy) {
        CompatProxyManager.sharedInstance().setProxy(proxy);
    }

    public void setNotificationsEnabledInGame(boolean enabled) {
        for (OperationsSDKModule module : modules) {
            module.setNotificationsEnabledInGame(enabled);
        }
    }

    public String getVersionName() {
        return BuildConfig.SDK_VERSION_NAME;
    }

    public void setIntentModel(boolean intentModel) {
        RunningTimeConfiguration.getInstance().setIntentModel(intentModel);
    }

    public void onUserLoginSuccessful() {
        LogUtils.d(TAG, "onUserLoginSuccessful userId:" + CompatProxyManager.sharedInstance().getProxy().getUserId());
    }

    /**
     * Asks the customer service where the player goes and opens that panel; without a web token,
     * or when the service can't say, the ticket service opens and the listener gets the error.
     */
    public void contactCustomerService(final Activity activity, final ContactCustomerServiceListener listener) {
        final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        proxy.getSSOTokenForWeb((code, token) -> {
            if (TextUtils.isEmpty(token)) {
                turnTo(activity, "TSH");
                // No token is an error even when the proxy's code says none ("-1", as without a proxy).
                listener.onComplete(GPCException.exception(TextUtils.isEmpty(code) || "0".equals(code) ? "-1" : code));
                return;
            }
            new CSServiceImpl().gotoForward(proxy.getGameId(), token, (exception, result) -> {
                if (exception.isOccurred() || result == null) {
                    turnTo(activity, "TSH");
                } else {
                    turnTo(activity, result.getType());
                }
                listener.onComplete(exception);
            });
        });
    }

    private void turnTo(final Activity activity, final String module) {
        activity.runOnUiThread(() -> {
            if ("LiveChat".equals(module)) {
                liveChat.showPanel(activity);
            } else if (PrimeMembership.MODULE_NAME.equals(module)) {
                primeMembership.showPanel(activity);
            } else {
                ticketService.showPanel(activity);
            }
        });
    }

    public LiveChat liveChat() {
        return liveChat;
    }

    public TSHybrid ticketService() {
        return ticketService;
    }

    public PrimeMembership primeMembership() {
        return primeMembership;
    }

    public GameCommunity gameCommunity() {
        return gameCommunity;
    }

    public WebApp getWebApp() {
        return webApp;
    }

    /**
     * A ticket page can open a single repayment task once the game registered its repayment.
     */
    public boolean isSupportTSHSingleTask() {
        return GPCBridgeDispatcher.sharedInstance().isRepaymentEnable();
    }

    /**
     * The locales of the game ids, which the SDK's texts follow.
     */
    public I18NGameLocales getI18N() {
        return I18NHelper.getGameLocales();
    }

    /**
     * Offers the message to each module in turn; true once one of them has taken it.
     */
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config) {
        for (OperationsSDKModule module : modules) {
            if (module.didReceiveRemoteNotifications(application, data, config)) {
                return true;
            }
        }
        LogUtils.d(TAG, "didReceiveRemoteNotifications: no module took the message");
        return false;
    }
}
