/*
 * Connects the game layer to the operations SDK: configuration, proxy, notification, localization
 * and customer-service calls all go through OperationsSDK.sharedInstance(). SDK callbacks that
 * carry a GPCException are reduced to primitives for the wrapper listeners. Initialization yields
 * an int code plus a suggestion string, and a customer-service contact yields a success flag.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.operations.OPSOnPreparedListener;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.unity3d.player.UnityPlayer;

public class OperationsHelper {
    private final static String TAG = "OperationsHelper";

    public static void initWithConfig(String meteConfig, final GPCOperationsPreparedListener listener) {
        LogUtils.d(TAG, "initWithConfig");

        // Both LogUtils flags are switched on every time init runs, before the SDK is called.
        com.garbelix.wrapper.util.LogUtils.setDebugModel(true);
        com.garbelix.wrapper.util.LogUtils.setEnabel(true);

        OperationsSDK.sharedInstance().initWithConfig(meteConfig, new OPSOnPreparedListener() {
            @Override
            public void onPrepared(GPCException e) {
                // With no listener the prepared result is dropped, but the SDK initialization
                // still runs.
                if (listener == null) {
                    return;
                }
                // A null suggestion is turned into an empty string, so the listener never receives
                // null.
                String suggestion = "";
                if (e.getSuggestion() == null) {
                    suggestion = "";
                } else {
                    suggestion = e.getSuggestion();
                }

                // A missing code is reported as 0, the same value the variable starts with;
                // otherwise getCodeInteger supplies the numeric form.
                int code = 0;
                if (e.getCode() == null) {
                    code = 0;
                } else {
                    code = e.getCodeInteger();
                }
                listener.onPrepared(code, suggestion);
            }
        });
    }

    public static void setProxy(OperationsCompatProxy proxy) {
        // proxy must be non-null, since getGameId is called on it for this log line before
        // anything else.
        LogUtils.d(TAG, "setProxy gameId :" + proxy.getGameId());
        // The localization helper receives the game id before the SDK receives the proxy.
        GPCLocalizationHelper.setGameId(proxy.getGameId());
        OperationsSDK.sharedInstance().setProxy(proxy);
    }

    public static void setNotificationsEnabledInGame(boolean isEnabled) {
        OperationsSDK.sharedInstance().setNotificationsEnabledInGame(isEnabled);
    }

    public static String getVersionName() {
        return OperationsSDK.sharedInstance().getVersionName();
    }

    public static void setIntentModel(boolean isIntentModel) {
        OperationsSDK.sharedInstance().setIntentModel(isIntentModel);
    }

    /**
     * Adds one key/value entry to the SDK's I18N table.
     */
    public static void add(String key, String value) {
        OperationsSDK.sharedInstance().getI18N().add(key, value);
    }

    public static void onUserLoginSuccessful() {
        LogUtils.d(TAG, "notification User logined native");
        OperationsSDK.sharedInstance().onUserLoginSuccessful();
    }

    public static void contactCustomerService(final GPCContactCustomerServiceWrapperListener contactCustomerServiceListener) {
        OperationsSDK.sharedInstance().contactCustomerService(UnityPlayer.currentActivity, new ContactCustomerServiceListener() {
            @Override
            public void onComplete(GPCException e) {
                if (contactCustomerServiceListener != null) {
                    // isNone() becomes the success flag, and no other error detail is passed on.
                    contactCustomerServiceListener.onComplete(e.isNone());
                }
            }
        });
    }

}
