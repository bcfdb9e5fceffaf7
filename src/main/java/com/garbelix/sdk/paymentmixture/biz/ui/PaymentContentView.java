/*
 * Bottom-sheet content that shows the payment-method list, a price and purchase footer, a retry
 * row, a loading overlay and an in-view toast. It serves as the IPaymentContentView for a
 * PaymentContentPresenter that it creates itself. The list and purchase-item setters only need the
 * presenter, but initView must run before show or any method that touches the binding. show reads
 * the presenter's current wrapper count to size the sheet and then calls presenter.init. Clicks
 * are forwarded to the presenter, the presenter drives this view back through the interface, and
 * closing is delegated to a PaymentContentViewProxy set by the host.
 */
package com.garbelix.sdk.paymentmixture.biz.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garbelix.sdk.paymentmixture.R;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethod;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethodWrapper;
import com.garbelix.sdk.paymentmixture.bean.PurchaseItem;
import com.garbelix.sdk.paymentmixture.biz.presenter.PaymentContentPresenter;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.databinding.GpcPaymentmixtureContentViewBinding;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.event.Event;
import com.garbelix.sdk.paymentmixture.event.NotificationCenter;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;
import com.garbelix.sdk.paymentmixture.utils.WebViewUtils;
import com.garbelix.sdk.paymentmixture.webview.utils.InsetsHelper;

import java.util.List;

import org.json.JSONObject;

public class PaymentContentView extends RelativeLayout implements IPaymentContentView, View.OnClickListener {

    private static final String TAG = "PaymentContentView";
    /**
     * Used to open the internal web view dialog and the external URL view.
     */
    private final Activity activity;
    /**
     * Stays null until setProxy is called; closeView does nothing while it is null.
     */
    private PaymentContentViewProxy proxy;

    private GpcPaymentmixtureContentViewBinding binding;
    private PaymentContentPresenter presenter;
    private PaymentAdapter adapter;


    public PaymentContentView(Activity activity) {
        super(activity);
        this.activity = activity;
        // The presenter is created here, before initView, so the list and purchase-item setters
        // can be called before the layout is inflated.
        this.presenter = new PaymentContentPresenter(this);
    }

    public void initView() {
        // The layout is inflated and attached to this RelativeLayout; every later use of binding
        // depends on this call having run.
        binding = GpcPaymentmixtureContentViewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.ivClose.setOnClickListener(this);
        binding.rlRetry.setOnClickListener(this);
        binding.tvPurchase.setOnClickListener(this);
        // Giving the loading overlay a click listener makes it clickable, so taps on it are
        // consumed instead of reaching the controls beneath; onClick only logs them.
        binding.layoutPurchaseLoading.setOnClickListener(this);
        binding.rlRetry.setVisibility(GONE);
        binding.progress.setVisibility(GONE);
        binding.tvTitle.setText(I18NHelper.getString("gpc_a_select_payment_method"));
        binding.tvPurchase.setText(I18NHelper.getString("gpc_a_purchase"));
        binding.tvRetry.setText(I18NHelper.getString("gpc_a_retry"));
        binding.tvPurchaseLoading.setText(I18NHelper.getString("gpc_a_loading"));
        // 初始化 InsetsHelper
        InsetsHelper.applyRootViewInsets(binding.layoutRoot, new InsetsHelper.OnTitleBarInsetsChangedListener() {
            @Override
            public void onFuncMarginChanged(int leftMargin, int rightMargin, int bottomMargin) {
                binding.layoutRoot.setPadding(leftMargin, binding.layoutRoot.getPaddingTop(), rightMargin, bottomMargin);
            }

            @Override
            public void onPlaceholderHeightChanged(int height) {
            }
        });
        // The adapter reads the presenter's wrapper list. Item clicks go to
        // presenter.selectPaymentMethod, and unavailable-item messages go to this view's own
        // toast.
        adapter = new PaymentAdapter(getContext(), presenter.getWrapperData());
        adapter.setOnPaymentItemEventListener(new PaymentAdapter.OnPaymentItemEventListener() {
            @Override
            public void onToast(String toast) {
                PaymentContentView.this.showToast(toast);
            }

            @Override
            public void onItemSelected(PaymentMethodWrapper wrapper) {
                presenter.selectPaymentMethod(wrapper);
            }
        });
        binding.rvPaymentList.setAdapter(adapter);
        // Starts in the gray style; only the background and text colour change, and the button
        // stays clickable.
        updatePurchaseButtonState(false);
    }

    public void updatePurchaseButtonState(boolean enable) {
        // Enabled shows a yellow background with black text; disabled shows gray with white text.
        if (enable) {
            binding.tvPurchase.setBackgroundResource(R.drawable.gpc_paymentmixture_ripple_gray_solid_yellow_radius_10);
            binding.tvPurchase.setTextColor(ContextCompat.getColor(getContext(), R.color.gpc_paymentmixture_text_black));
        } else {
            binding.tvPurchase.setBackgroundResource(R.drawable.gpc_paymentmixture_ripple_gray_solid_gray_radius_10);
            binding.tvPurchase.setTextColor(ContextCompat.getColor(getContext(), R.color.gpc_paymentmixture_text_white));
        }
    }

    public void setPaymentMethodList(List<PaymentMethod> paymentMethodList) {
        presenter.setPaymentMethodList(paymentMethodList);
    }

    public void setPurchaseItem(PurchaseItem purchaseItem) {
        presenter.setPurchaseItem(purchaseItem);
    }

    public void show() {
        // Height is set from the wrapper count present at this moment, before presenter.init runs.
        initContentViewHeight();
        presenter.init();
    }

    private void initContentViewHeight() {
        Resources resources = getResources();
        // header 高度
        int headerHeight = (int) resources.getDimension(R.dimen.gpc_paymentmixture_content_header_height);
        // footer 高度
        int footerHeight = (int) resources.getDimension(R.dimen.gpc_paymentmixture_content_footer_height);
        // list item 高度
        int listItemHeight = (int) resources.getDimension(R.dimen.gpc_paymentmixture_list_item_height);
        // 阴影区域高度
        int shadowHeight = (int) resources.getDimension(R.dimen.gpc_paymentmixture_shadow_height);

        int screenOrientation = resources.getConfiguration().orientation;
        // In landscape, 2 rows are used if there are more than 2 wrappers and 1 row otherwise, so
        // 2 methods get 1 row. In portrait, min(size, 4) rows are used, which is 0 for an empty
        // list. For example, 6 methods in portrait give header + footer + 4 × item height +
        // shadow.
        int listItemCount = 2;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏的列表高度
            if (presenter.getWrapperData().size() > 2) {
                listItemCount = 2;
            } else {
                listItemCount = 1;
            }
        } else {
            listItemCount = Math.min(presenter.getWrapperData().size(), 4);
        }
        // Each dimension was cast to int separately, so fractional pixels are dropped before
        // summing.
        int contentHeight = headerHeight + footerHeight + listItemHeight * listItemCount + shadowHeight;
        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) binding.layoutContent.getLayoutParams();
        paramsContainer.height = contentHeight;
        binding.layoutContent.setLayoutParams(paramsContainer);
    }

    /**
     * 实现 View.onClick
     *
     * @param view the view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Dispatch is by view id; any other id falls through with no action.
        if (view.getId() == R.id.layout_purchase_loading) {
            PLogUtils.d(TAG, "onClick: purchase loading layout clicked");
        } else if (view.getId() == R.id.iv_close) {
            onCloseClicked();
        } else if (view.getId() == R.id.tv_purchase) {
            presenter.purchase();
        } else if (view.getId() == R.id.rl_retry) {
            presenter.retry();
        }
    }

    /**
     * 点击关闭按钮
     */
    private void onCloseClicked() {
        closeView();
    }

    @Override
    public void showToast(String toast) {
        // The text is replaced before the visibility check. A second toast while one is showing
        // only swaps the text and still hides when the first call's 2000 ms timer ends.
        binding.tvToast.setText(toast);
        // 如果已经在显示了，只更新文字
        if (binding.rlToastContainer.getVisibility() == VISIBLE) {
            return;
        }
        // 渐显动画（从0%到100%透明度，时长300毫秒）
        binding.rlToastContainer.setAlpha(0f);
        binding.rlToastContainer.animate()
            .alpha(1f)
            .setDuration(300)
            .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // 动画开始时显示Toast
                    binding.rlToastContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

            })
            .start();
        // The container is hidden 2000 ms after the call, with no fade-out.
        binding.tvToast.postDelayed(() -> binding.rlToastContainer.setVisibility(GONE), 2000);
    }

    /**
     * 实现 IPaymentContentView 的方法
     */

    @Override
    public void updatePaymentList() {
        // Redraws every row from the adapter's list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateFootView(boolean hasSelectedPaymentItem, boolean hasError, boolean isPriceReady, String price) {

        // 底部加载区域
        if (hasSelectedPaymentItem) {
            binding.progress.setVisibility(VISIBLE);
        } else {
            binding.progress.setVisibility(GONE);
        }
        // 底部重试
        if (hasError) {
            binding.rlRetry.setVisibility(VISIBLE);
        } else {
            binding.rlRetry.setVisibility(GONE);
        }
        // 底部价格区域
        if (isPriceReady) {
            binding.tvPrice.setVisibility(VISIBLE);
            binding.tvPrice.setText(price);
        } else {
            binding.tvPrice.setVisibility(GONE);
        }
        // 更新购买按钮
        updatePurchaseButtonState(isPriceReady);
    }

    @Override
    public void showLoading() {
        binding.layoutPurchaseLoading.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        binding.layoutPurchaseLoading.setVisibility(GONE);
    }

    @Override
    public void openInternalWebView(String tradeType, String key, String url) {
        // The internal dialog is opened first, then this sheet closes through the proxy.
        PaymentWebViewDialog.show(activity, tradeType, key, url);
        closeView();
    }

    @Override
    public void openOuterWebView(String tradeType, String url) {
        // 通知结束 payment web view 流程
        try {
            // Posts a CLOSE_WEBVIEW event carrying trade_type, type "1" and the URL. A failure
            // here is logged and the external view still opens.
            Event event = new Event();
            event.setEventName("CLOSE_WEBVIEW");
            JSONObject eventData = new JSONObject();
            eventData.put("trade_type", tradeType);
            eventData.put("type", "1");
            eventData.put("url", url);
            event.setEventData(eventData);
            NotificationCenter.getInstance().postEvent(event);
        } catch (Exception e) {
            PLogUtils.e(TAG, "PaymentWebViewDialog onDetachedFromWindow postEvent error: " + e.getMessage());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // A second event, stage show_payment_webview with key, url and openType "3", is sent
            // in its own try block, so one event failing does not stop the other.
            jsonObject.put("key", tradeType);
            jsonObject.put("url", url);
            jsonObject.put("openType", String.valueOf(3));

            ECEventData.builder()
                    .stage("show_payment_webview")
                    .data(jsonObject.toString())
                    .build()
                    .postEvent();
        } catch (Exception e) {
            PLogUtils.e(TAG, "show PaymentWebViewDialog postEvent error: " + e.getMessage());
        }
        // The URL is opened outside the app after both events, and then the sheet closes.
        WebViewUtils.showURLWithOuterView(activity, url);

        closeView();
    }

    @Override
    public void closeView() {
        if (proxy != null) {
            proxy.onClose();
        }
    }

    public void setProxy(PaymentContentViewProxy proxyValue) {
        this.proxy = proxyValue;
    }

    /**
     * Delegates cleanup to the presenter.
     */
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public interface PaymentContentViewProxy {
        void onClose();
    }
}
