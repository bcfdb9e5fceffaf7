package com.garbelix.operations;

import android.app.Application;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NGameLocales;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The operations SDK's entry point: hands push messages to its modules.
 */
public class OperationsSDK {
    private static final String TAG = "OperationsSDK";

    private static OperationsSDK instance;

    private final List<OperationsSDKModule> modules = new ArrayList<>();

    public static synchronized OperationsSDK sharedInstance() {
        if (instance == null) {
            instance = new OperationsSDK();
        }
        return instance;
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
