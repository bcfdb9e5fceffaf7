/*
 * Keeps one lazily created manager for the whole process. Its fixed proxy object forwards each
 * call to whatever outside proxy was last given to setProxy. Callers can keep the object from
 * getProxy before or between registrations. If no outside proxy is set or the forwarded call
 * throws, the string getters return an empty string and the web token request completes with "-1".
 * Registering a proxy also runs the internal listener, which initializes I18NHelper with that
 * proxy's game id.
 */
package com.garbelix.operations.base;

import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.wrapper.util.LogUtils;

public class CompatProxyManager {
    private static final String TAG = "CompactProxyManager";
    private static CompatProxyManager sInstance;
    protected OperationsCompatProxy outsideProxy;
    /**
     * Runs on every setProxy call, so I18NHelper is initialized again each time a proxy is
     * registered.
     */
    private final ProxySetListener listener = new ProxySetListener() {
        @Override
        public void onProxySet(OperationsCompatProxy proxy) {
            // Reads the game id from the newly passed proxy itself, not through the forwarding
            // wrapper.
            I18NHelper.init(OperationsSDKApplication.sApplication, proxy.getGameId());
        }
    };
    /**
     * Callers hold this wrapper rather than the outside proxy, so replacing outsideProxy takes
     * effect for them without fetching it again.
     */
    protected OperationsCompatProxy proxy = new OperationsCompatProxy() {

        @Override
        public String getUserId() {
            try {
                // Reads the field into a local once so the null check and the call see the same
                // object even if setProxy runs in between.
                OperationsCompatProxy proxy = outsideProxy;
                if (proxy != null) {
                    return proxy.getUserId();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getUserId error.", e);
            }
            return "";
        }

        @Override
        public String getSecretKey() {
            try {
                OperationsCompatProxy proxy = outsideProxy;
                if (proxy != null) {
                    return proxy.getSecretKey();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSecretKey error.", e);
            }
            return "";
        }

        @Override
        public String getGameId() {
            try {
                OperationsCompatProxy proxy = outsideProxy;
                if (proxy != null) {
                    return proxy.getGameId();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getGameId error.", e);
            }
            return "";
        }

        @Override
        public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
            try {
                OperationsCompatProxy proxy = outsideProxy;
                if (proxy != null) {
                    proxy.getSSOTokenForWeb(listener);
                    return;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSSOTokenForWeb error.", e);
            }
            // Reached when no outside proxy is set or forwarding threw; the listener is still
            // completed with "-1" and an empty token, so the caller gets an answer either way.
            listener.onComplete("-1", "");
        }
    };

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CompatProxyManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new CompatProxyManager();
        }
        return sInstance;
    }

    public OperationsCompatProxy getProxy() {
        return proxy;
    }

    /**
     * Replaces only the forwarding target; the wrapper returned by getProxy stays the same object.
     */
    public void setProxy(OperationsCompatProxy proxy) {
        this.outsideProxy = proxy;
        if (listener != null) {
            listener.onProxySet(proxy);
        }
    }


    public interface ProxySetListener {
        void onProxySet(OperationsCompatProxy proxy);
    }
}
