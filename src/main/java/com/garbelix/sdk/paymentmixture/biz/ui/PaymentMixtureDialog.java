/*
 * Bottom dialog that hosts a PaymentContentView. It builds that view in getView, wires the view's
 * close proxy to dismiss, applies edge-to-edge insets in initView, and forwards the method list
 * and purchase item to it. At construction it registers an application-wide activity lifecycle
 * callback that dismisses the dialog when its host activity stops. When the dialog's window
 * detaches, it unregisters that callback and destroys the content view's presenter. The forwarding
 * methods use contentView, which exists only after getView has run.
 */
package com.garbelix.sdk.paymentmixture.biz.ui;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.garbelix.sdk.paymentmixture.base.BaseBottomDialog;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethod;
import com.garbelix.sdk.paymentmixture.bean.PurchaseItem;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;
import com.garbelix.sdk.paymentmixture.webview.utils.InsetsHelper;

import java.util.List;

public class PaymentMixtureDialog extends BaseBottomDialog {
    private PaymentContentView contentView;
    private static final String TAG = "PaymentMixtureDialog";
    /**
     * Held so it can be unregistered; null when no callback was registered or after unregistering.
     */
    @Nullable private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public PaymentMixtureDialog(Activity activity) {
        super(activity);
        registerLifecycleCallbacks();
    }

    private void registerLifecycleCallbacks() {
        Application application = activity.getApplication();
        // Without an Application no callback is registered, so the dialog is not dismissed
        // automatically when the host activity stops.
        if (application == null) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {
                // 宿主 Activity 进入后台（App 切到后台时 Activity 会 stop）
                if (activity == PaymentMixtureDialog.this.activity && PaymentMixtureDialog.this.isShowing()) {
                    PLogUtils.d(TAG, "Host activity stopped (app went to background), dismissing dialog");
                    PaymentMixtureDialog.this.dismiss();
                }
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void unregisterLifecycleCallbacks() {
        // Setting the field to null after unregistering makes later calls do nothing.
        if (lifecycleCallbacks != null && activity.getApplication() != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    @Override
    public View getView() {
        // A new content view is created on each call, and its close request dismisses this dialog.
        contentView = new PaymentContentView(activity);
        contentView.setProxy(new PaymentContentView.PaymentContentViewProxy() {
            @Override
            public void onClose() {
                PaymentMixtureDialog.this.dismiss();
            }
        });
        return contentView;
    }

    @Override
    public void initView() {
        // Inset handling is skipped when the dialog has no window.
        if (getWindow() != null) {
            // 让内容以 edge-to-edge 方式显示
            InsetsHelper.enableEdgeToEdge(getWindow());
            // 处理 DecorView 的 insets
            InsetsHelper.applyDialogDecorViewInsets(getWindow().getDecorView());
        }
        // Relies on getView having already created contentView.
        contentView.initView();
    }

    public void setPaymentMethodList(List<PaymentMethod> paymentMethodList) {
        contentView.setPaymentMethodList(paymentMethodList);
    }

    public void setPurchaseItem(PurchaseItem purchaseItem) {
        contentView.setPurchaseItem(purchaseItem);
    }

    public void showDialog() {
        // The content is sized and the presenter started before the dialog itself is shown.
        contentView.show();
        show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here stops the application from keeping this dialog referenced after its
        // window detaches.
        unregisterLifecycleCallbacks();
        if (contentView != null) {
            contentView.onDestroy();
        }
    }

    /**
     * Only logs the new configuration; the sheet is not re-sized.
     */
    public void onConfigurationChanged(Configuration config) {
        PLogUtils.d(TAG, "onConfigurationChanged: " + config);
    }
}
