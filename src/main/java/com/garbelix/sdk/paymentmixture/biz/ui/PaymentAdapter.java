/*
 * Binds each PaymentMethodWrapper in a shared list to a card. A card shows a tip badge, a
 * last-used label, either a downloaded method icon or the method name, an optional bonus icon,
 * bonus text, and enabled or selected styling. Icon downloads go through ImageDownloadManager, and
 * their results are posted to the main thread through a Handler. The method icon's local path is
 * stored back into the wrapper, so later binds of that row skip the download. A click on an
 * enabled card marks the matching item selected across the whole list, redraws every row, then
 * tells the listener; a click on a disabled card only sends a toast message to the listener.
 */
package com.garbelix.sdk.paymentmixture.biz.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garbelix.sdk.paymentmixture.R;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethodWrapper;
import com.garbelix.sdk.paymentmixture.core.download.ImageDownloadCallback;
import com.garbelix.sdk.paymentmixture.core.download.ImageDownloadManager;
import com.garbelix.sdk.paymentmixture.core.download.ImageDownloadRequest;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.databinding.GpcPaymentmixtureListItemBinding;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器，用于显示支付方式列表
 */
public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PaymentAdapter";

    private final Context context;
    /**
     * The caller's list is kept by reference, so the adapter sees later changes to it once one of
     * the notify methods is called.
     */
    private final List<PaymentMethodWrapper> data;
    /**
     * May be null; clicks are then ignored entirely, including selection.
     */
    private OnPaymentItemEventListener listener;
    /**
     * Bound to the main looper so download callbacks, which may arrive on another thread, update
     * wrappers and views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 普通 item 的 ViewType
    public static final int TYPE_ITEM = 0;

    public PaymentAdapter(Context context, List<PaymentMethodWrapper> data) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<>() : data;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the wrapper itself, but onCreateViewHolder builds the same item
        // layout whatever value is returned here.
        PaymentMethodWrapper wrapper = data.get(position);
        return wrapper.getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both branches inflate the same binding, so every holder is an ItemViewHolder, which
        // keeps the cast in onBindViewHolder valid.
        if (viewType == TYPE_ITEM) {
            GpcPaymentmixtureListItemBinding itemBinding = GpcPaymentmixtureListItemBinding.inflate(inflater);
            return new ItemViewHolder(itemBinding);
        } else {
            GpcPaymentmixtureListItemBinding itemBinding = GpcPaymentmixtureListItemBinding.inflate(inflater);
            return new ItemViewHolder(itemBinding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Because onCreateViewHolder only creates ItemViewHolder, this first branch is the one
        // normally taken.
        if (holder instanceof ItemViewHolder) {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, position);
        }
    }

    private void onBindItemViewHolder(ItemViewHolder holder, int position) {
        PaymentMethodWrapper wrapper = data.get(position);
        // 设置提示图标（hot或good）
        if (wrapper.isGood()) {
            // Good takes precedence over hot when a wrapper reports both.
            holder.binding.ivTipIcon.setImageResource(R.drawable.gpc_paymentmixture_ic_good);
        } else if (wrapper.isHot()) {
            holder.binding.ivTipIcon.setImageResource(R.drawable.gpc_paymentmixture_ic_hot);
        } else {
            // The drawable is cleared because a recycled holder may still show a badge from the
            // row it held before.
            holder.binding.ivTipIcon.setImageDrawable(null);
        }
        // 设置last used标签
        if (wrapper.isLastUsed()) {
            // The label text is looked up by key through I18NHelper on each bind.
            holder.binding.tvLastUsed.setText(I18NHelper.getString("gpc_a_last_used"));
            holder.binding.tvLastUsed.setVisibility(View.VISIBLE);
        } else {
            holder.binding.tvLastUsed.setVisibility(View.GONE);
        }
        // 该方式有iconUrl
        if (!TextUtils.isEmpty(wrapper.getIconUrl())) {
            // 未开始下载
            if (TextUtils.isEmpty(wrapper.getIconPath())) {
                // An empty icon path means no download result has been stored yet, so until a
                // callback stores one, each bind of this row starts a new request.
                ImageDownloadRequest request = new ImageDownloadRequest();
                request.setName(wrapper.getPaymentName());
                request.setImageUrl(wrapper.getIconUrl());
                // Both callbacks store their result in the wrapper on the main thread and rebind
                // the position captured at bind time, which then takes one of the branches below.
                request.setCallback(new ImageDownloadCallback() {
                    @Override
                    public void onSuccess(ImageDownloadRequest request, String filePath) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                wrapper.setIconPath(filePath);
                                notifyItemChanged(position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ImageDownloadRequest request, Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The marker makes the path non-empty, so no further download is
                                // started, and the startsWith check below recognises it and falls
                                // back to the name.
                                wrapper.setIconPath("error");
                                notifyItemChanged(position);
                            }
                        });
                    }
                });
                ImageDownloadManager.downloadImageAsync(request);
                // While the download runs, the name text stands in for the icon.
                holder.binding.ivPaymentmethodIcon.setImageDrawable(null);
                holder.binding.ivPaymentmethodIcon.setVisibility(View.GONE);
                holder.binding.tvPaymentmethodName.setVisibility(View.VISIBLE);
                holder.binding.tvPaymentmethodName.setText(wrapper.getPaymentName());
            } else {
                // 已下载失败
                if (wrapper.getIconPath().startsWith("error")) {
                    holder.binding.ivPaymentmethodIcon.setVisibility(View.GONE);
                    holder.binding.tvPaymentmethodName.setVisibility(View.VISIBLE);
                    holder.binding.tvPaymentmethodName.setText(wrapper.getPaymentName());
                } else {
                    // 已下载成功, 显示图片
                    holder.binding.ivPaymentmethodIcon.setVisibility(View.VISIBLE);
                    // The stored local file path is parsed into a Uri for the ImageView, and the
                    // name is hidden so only the icon shows.
                    holder.binding.ivPaymentmethodIcon.setImageURI(Uri.parse(wrapper.getIconPath()));
                    holder.binding.tvPaymentmethodName.setVisibility(View.GONE);
                }
            }
        } else {
            // 不显示图标，显示名称
            holder.binding.ivPaymentmethodIcon.setVisibility(View.GONE);
            holder.binding.tvPaymentmethodName.setVisibility(View.VISIBLE);
            holder.binding.tvPaymentmethodName.setText(wrapper.getPaymentName());
        }
        // 显示活动 icon，下载
        if (!TextUtils.isEmpty(wrapper.getBonusIconUrl())) {
            // The tag records which bonus URL this holder currently wants; posted callbacks
            // compare their request URL with it. For example, if a holder is bound to URL A and
            // then rebound to URL B, A's late result sees tag B and is dropped.
            holder.binding.ivBonusIcon.setTag(wrapper.getBonusIconUrl());
            ImageDownloadRequest request = new ImageDownloadRequest();
            request.setImageUrl(wrapper.getBonusIconUrl());
            request.setCallback(new ImageDownloadCallback() {
                @Override
                public void onSuccess(ImageDownloadRequest request, String filePath) {
                    // 此方法可能会在子线程中被回调，需要主线程中被回调的代码放入 handler.post(runnable) 中即可
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        PLogUtils.d(TAG, "onSuccess: already in main thread");
                        holder.binding.ivBonusIcon.setVisibility(View.VISIBLE);
                        holder.binding.ivBonusIcon.setImageURI(Uri.parse(filePath));
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 该请求的图片，已经被复用到别的type了，忽略该回调
                                if (request.getImageUrl().equals(holder.binding.ivBonusIcon.getTag())) {
                                    holder.binding.ivBonusIcon.setVisibility(View.VISIBLE);
                                    holder.binding.ivBonusIcon.setImageURI(Uri.parse(filePath));
                                } else {
                                    PLogUtils.d(TAG, "onSuccess: image url not match, ignore this setImageURI");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(ImageDownloadRequest request, Exception e) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        PLogUtils.d(TAG, "onFailure: already in main thread");
                        holder.binding.ivBonusIcon.setVisibility(View.GONE);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (request.getImageUrl().equals(holder.binding.ivBonusIcon.getTag())) {
                                    holder.binding.ivBonusIcon.setVisibility(View.GONE);
                                } else {
                                    PLogUtils.d(TAG, "onFailure: image url not match in run(), ignore this setVisibility");
                                }
                            }
                        });
                    }
                }
            });
            // The bonus icon path is not cached in the wrapper, so a request is made on every bind
            // that has a bonus URL.
            ImageDownloadManager.downloadImageAsync(request);
        } else {
            // 隐藏活动 icon
            holder.binding.ivBonusIcon.setTag(null);
            holder.binding.ivBonusIcon.setVisibility(View.GONE);
        }
        // 显示活动 text
        holder.binding.tvBonus.setText(wrapper.getBonusText());

        // Disabled rows get the disabled border and 0.2 alpha; enabled rows restore 1.0 alpha
        // because a recycled holder may have been dimmed. Selection styling is only applied to
        // enabled rows.
        if (!wrapper.isEnabled()) {
            // 支付方式不可用状态（灰色背景，字体透明度降低）
            holder.binding.rlItemContainer.setBackgroundResource(R.drawable.gpc_paymentmixture_rounded_border_disable);
            holder.binding.tvPaymentmethodName.setAlpha(0.2f);
            holder.binding.ivTipIcon.setAlpha(0.2f);
            holder.binding.ivPaymentmethodIcon.setAlpha(0.2f);
        } else {
            // 支付方式可用状态（恢复字体透明度）
            holder.binding.tvPaymentmethodName.setAlpha(1.0f);
            holder.binding.ivTipIcon.setAlpha(1.0f);
            holder.binding.ivPaymentmethodIcon.setAlpha(1.0f);
            // 选中
            if (wrapper.isSelected()) {
                holder.binding.rlItemContainer.setBackgroundResource(R.drawable.gpc_paymentmixture_rounded_border_selected);
            } else {
                holder.binding.rlItemContainer.setBackgroundResource(R.drawable.gpc_paymentmixture_rounded_border);
            }
        }
        // 点击事件支持
        holder.binding.rlItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // 如果不可用，显示 toast
                    if (!wrapper.isEnabled()) {
                        listener.onToast(I18NHelper.getString("gpc_a_payment_methods_unavailable"));
                        return;
                    }
                    // Selection is updated before the listener is told, so the listener already
                    // sees the wrapper marked selected.
                    onItemSelect(wrapper);
                    listener.onItemSelected(wrapper);
                }
            }
        });
    }

    /**
     * Every item is cleared, then each item whose id equals the clicked one is selected. For
     * example, with three items and a click on the second, all three become false and then only
     * the second becomes true.
     */
    private void onItemSelect(PaymentMethodWrapper wrapper) {
        for (PaymentMethodWrapper item : data) {
            item.setSelected(false);
            if (item.getItemId().equals(wrapper.getItemId())) {
                item.setSelected(true);
            }
        }
        // A full refresh is used so the previously selected row redraws its plain border as well.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // 普通item的ViewHolder
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public GpcPaymentmixtureListItemBinding binding;

        public ItemViewHolder(GpcPaymentmixtureListItemBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }
    }

    // 支付方式 item 事件监听器
    public interface OnPaymentItemEventListener {
        // 点击Item
        void onItemSelected(PaymentMethodWrapper wrapper);
        // 显示 Toast
        void onToast(String toast);
    }

    /**
     * Replaces any earlier listener; passing null stops click handling.
     */
    public void setOnPaymentItemEventListener(OnPaymentItemEventListener listener) {
        this.listener = listener;
    }
}
