/*
 * Holds typed references to the views of the gpc_paymentmixture_content_view layout, so callers
 * reach them without repeated id lookups. Both inflate overloads build the layout and pass it to
 * bind, which finds each required child by id and throws NullPointerException naming the first one
 * it cannot find. The layout's root must be a RelativeLayout; it is returned by getRoot and also
 * exposed as layoutRoot.
 */
package com.garbelix.sdk.paymentmixture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbelix.sdk.paymentmixture.R;

public final class GpcPaymentmixtureContentViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivRetry;

  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final RelativeLayout layoutFooter;

  @NonNull
  public final RelativeLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutPaymentContent;

  @NonNull
  public final RelativeLayout layoutPurchaseLoading;

  /**
   * The same object as rootView: bind casts the root itself here instead of searching for a child.
   */
  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout rlRetry;

  @NonNull
  public final RelativeLayout rlToastContainer;

  @NonNull
  public final RecyclerView rvPaymentList;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPurchase;

  @NonNull
  public final TextView tvPurchaseLoading;

  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvToast;

  /**
   * Private, so instances come only from bind, after every view has been found; no field is ever
   * null.
   */
  private GpcPaymentmixtureContentViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivRetry,
      @NonNull RelativeLayout layoutContent, @NonNull RelativeLayout layoutFooter,
      @NonNull RelativeLayout layoutHeader, @NonNull LinearLayout layoutPaymentContent,
      @NonNull RelativeLayout layoutPurchaseLoading, @NonNull RelativeLayout layoutRoot,
      @NonNull ProgressBar progress, @NonNull RelativeLayout rlRetry,
      @NonNull RelativeLayout rlToastContainer, @NonNull RecyclerView rvPaymentList,
      @NonNull TextView tvPrice, @NonNull TextView tvPurchase,
      @NonNull TextView tvPurchaseLoading, @NonNull TextView tvRetry, @NonNull TextView tvTitle,
      @NonNull TextView tvToast) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivRetry = ivRetry;
    this.layoutContent = layoutContent;
    this.layoutFooter = layoutFooter;
    this.layoutHeader = layoutHeader;
    this.layoutPaymentContent = layoutPaymentContent;
    this.layoutPurchaseLoading = layoutPurchaseLoading;
    this.layoutRoot = layoutRoot;
    this.progress = progress;
    this.rlRetry = rlRetry;
    this.rlToastContainer = rlToastContainer;
    this.rvPaymentList = rvPaymentList;
    this.tvPrice = tvPrice;
    this.tvPurchase = tvPurchase;
    this.tvPurchaseLoading = tvPurchaseLoading;
    this.tvRetry = tvRetry;
    this.tvTitle = tvTitle;
    this.tvToast = tvToast;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root's layout_* attributes have no container to resolve against, so the
   * caller must set layout params when adding the view.
   */
  @NonNull
  public static GpcPaymentmixtureContentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpcPaymentmixtureContentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built; attachment is done
    // separately, and attachToParent true requires a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.gpc_paymentmixture_content_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpcPaymentmixtureContentViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing resource id,
    // which the code after the block reports; success returns from inside.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_retry;
      ImageView ivRetry = ViewBindings.findChildViewById(rootView, id);
      if (ivRetry == null) {
        break missingId;
      }

      id = R.id.layout_content;
      RelativeLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_footer;
      RelativeLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_payment_content;
      LinearLayout layoutPaymentContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentContent == null) {
        break missingId;
      }

      id = R.id.layout_purchase_loading;
      RelativeLayout layoutPurchaseLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutPurchaseLoading == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      RelativeLayout layoutRoot = (RelativeLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rl_retry;
      RelativeLayout rlRetry = ViewBindings.findChildViewById(rootView, id);
      if (rlRetry == null) {
        break missingId;
      }

      id = R.id.rl_toast_container;
      RelativeLayout rlToastContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlToastContainer == null) {
        break missingId;
      }

      id = R.id.rv_payment_list;
      RecyclerView rvPaymentList = ViewBindings.findChildViewById(rootView, id);
      if (rvPaymentList == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_purchase;
      TextView tvPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchase == null) {
        break missingId;
      }

      id = R.id.tv_purchase_loading;
      TextView tvPurchaseLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseLoading == null) {
        break missingId;
      }

      id = R.id.tv_retry;
      TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_toast;
      TextView tvToast = ViewBindings.findChildViewById(rootView, id);
      if (tvToast == null) {
        break missingId;
      }

      return new GpcPaymentmixtureContentViewBinding((RelativeLayout) rootView, ivClose, ivRetry,
          layoutContent, layoutFooter, layoutHeader, layoutPaymentContent, layoutPurchaseLoading,
          layoutRoot, progress, rlRetry, rlToastContainer, rvPaymentList, tvPrice, tvPurchase,
          tvPurchaseLoading, tvRetry, tvTitle, tvToast);
    }
    // getResourceName gives the full "package:id/name" form, so the message points at the exact
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
