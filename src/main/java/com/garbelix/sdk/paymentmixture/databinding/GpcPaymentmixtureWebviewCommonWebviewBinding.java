/*
 * Holds typed references to the views of the gpc_paymentmixture_webview_common_webview layout.
 * inflate builds the layout and passes it to bind, which looks up each required child by id and
 * throws NullPointerException naming the first missing one. The root must be a RelativeLayout and
 * is returned by getRoot. Unlike the content binding, layoutRoot here is found by id rather than
 * taken from the root itself.
 */
package com.garbelix.sdk.paymentmixture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbelix.sdk.paymentmixture.R;

public final class GpcPaymentmixtureWebviewCommonWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  /**
   * Declared and looked up as a TextView, so the layout must use a TextView or a subclass for this
   * id.
   */
  @NonNull
  public final TextView btnReloadFailed;

  @NonNull
  public final ImageView ivWebviewReloadFailed;

  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final RelativeLayout layoutError;

  /**
   * Found by id among the root's views, so it is a view inside the root, not the root.
   */
  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final RelativeLayout layoutTitleBar;

  @NonNull
  public final RelativeLayout layoutWebviewContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so only bind creates instances, after all ten child views are found.
   */
  private GpcPaymentmixtureWebviewCommonWebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnClose, @NonNull TextView btnReloadFailed,
      @NonNull ImageView ivWebviewReloadFailed, @NonNull RelativeLayout layoutContent,
      @NonNull RelativeLayout layoutError, @NonNull RelativeLayout layoutRoot,
      @NonNull RelativeLayout layoutTitleBar, @NonNull RelativeLayout layoutWebviewContainer,
      @NonNull ProgressBar progress, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnReloadFailed = btnReloadFailed;
    this.ivWebviewReloadFailed = ivWebviewReloadFailed;
    this.layoutContent = layoutContent;
    this.layoutError = layoutError;
    this.layoutRoot = layoutRoot;
    this.layoutTitleBar = layoutTitleBar;
    this.layoutWebviewContainer = layoutWebviewContainer;
    this.progress = progress;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the root's layout_* attributes are not resolved; the caller sets layout
   * params when adding it.
   */
  @NonNull
  public static GpcPaymentmixtureWebviewCommonWebviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpcPaymentmixtureWebviewCommonWebviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachment happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.gpc_paymentmixture_webview_common_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpcPaymentmixtureWebviewCommonWebviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out with id holding the missing resource id, reported after the
    // block; success returns from inside.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_reload_failed;
      TextView btnReloadFailed = ViewBindings.findChildViewById(rootView, id);
      if (btnReloadFailed == null) {
        break missingId;
      }

      id = R.id.iv_webview_reload_failed;
      ImageView ivWebviewReloadFailed = ViewBindings.findChildViewById(rootView, id);
      if (ivWebviewReloadFailed == null) {
        break missingId;
      }

      // Ids such as layout_content, progress and tv_title are shared with other layouts, but each
      // lookup is limited to this root's views.
      id = R.id.layout_content;
      RelativeLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_error;
      RelativeLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layout_root;
      RelativeLayout layoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoot == null) {
        break missingId;
      }

      id = R.id.layout_title_bar;
      RelativeLayout layoutTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleBar == null) {
        break missingId;
      }

      id = R.id.layout_webview_container;
      RelativeLayout layoutWebviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebviewContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new GpcPaymentmixtureWebviewCommonWebviewBinding((RelativeLayout) rootView, btnClose,
          btnReloadFailed, ivWebviewReloadFailed, layoutContent, layoutError, layoutRoot,
          layoutTitleBar, layoutWebviewContainer, progress, tvTitle);
    }
    // The full resource name points at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
