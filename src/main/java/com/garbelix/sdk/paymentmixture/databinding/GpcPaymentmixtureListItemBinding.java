/*
 * Holds typed references to the views of the gpc_paymentmixture_list_item layout. inflate builds
 * the layout and passes it to bind, which looks up every required child by id and throws
 * NullPointerException naming the first missing one. The root must be a RelativeLayout and is
 * returned by getRoot.
 */
package com.garbelix.sdk.paymentmixture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbelix.sdk.paymentmixture.R;

public final class GpcPaymentmixtureListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBonusIcon;

  @NonNull
  public final ImageView ivPaymentmethodIcon;

  @NonNull
  public final ImageView ivTipIcon;

  @NonNull
  public final LinearLayout layoutBonus;

  /**
   * Found by id like the other children, not taken from the root, so layout_*-style root reuse as
   * in the content binding does not apply here.
   */
  @NonNull
  public final RelativeLayout rlItemContainer;

  @NonNull
  public final TextView tvBonus;

  @NonNull
  public final TextView tvLastUsed;

  @NonNull
  public final TextView tvPaymentmethodName;

  /**
   * Private, so only bind creates instances, after all eight views are found.
   */
  private GpcPaymentmixtureListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivBonusIcon, @NonNull ImageView ivPaymentmethodIcon,
      @NonNull ImageView ivTipIcon, @NonNull LinearLayout layoutBonus,
      @NonNull RelativeLayout rlItemContainer, @NonNull TextView tvBonus,
      @NonNull TextView tvLastUsed, @NonNull TextView tvPaymentmethodName) {
    this.rootView = rootView;
    this.ivBonusIcon = ivBonusIcon;
    this.ivPaymentmethodIcon = ivPaymentmethodIcon;
    this.ivTipIcon = ivTipIcon;
    this.layoutBonus = layoutBonus;
    this.rlItemContainer = rlItemContainer;
    this.tvBonus = tvBonus;
    this.tvLastUsed = tvLastUsed;
    this.tvPaymentmethodName = tvPaymentmethodName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The root's layout_* attributes are not resolved without a parent; the caller sets layout
   * params when adding it.
   */
  @NonNull
  public static GpcPaymentmixtureListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpcPaymentmixtureListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater; it is added afterwards only when attachToParent
    // is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.gpc_paymentmixture_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpcPaymentmixtureListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out with id set to the missing resource, reported after the block;
    // success returns from inside.
    missingId: {
      id = R.id.iv_bonus_icon;
      ImageView ivBonusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBonusIcon == null) {
        break missingId;
      }

      id = R.id.iv_paymentmethod_icon;
      ImageView ivPaymentmethodIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPaymentmethodIcon == null) {
        break missingId;
      }

      id = R.id.iv_tip_icon;
      ImageView ivTipIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTipIcon == null) {
        break missingId;
      }

      id = R.id.layout_bonus;
      LinearLayout layoutBonus = ViewBindings.findChildViewById(rootView, id);
      if (layoutBonus == null) {
        break missingId;
      }

      id = R.id.rl_item_container;
      RelativeLayout rlItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlItemContainer == null) {
        break missingId;
      }

      id = R.id.tv_bonus;
      TextView tvBonus = ViewBindings.findChildViewById(rootView, id);
      if (tvBonus == null) {
        break missingId;
      }

      id = R.id.tv_last_used;
      TextView tvLastUsed = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUsed == null) {
        break missingId;
      }

      id = R.id.tv_paymentmethod_name;
      TextView tvPaymentmethodName = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentmethodName == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new GpcPaymentmixtureListItemBinding((RelativeLayout) rootView, ivBonusIcon,
          ivPaymentmethodIcon, ivTipIcon, layoutBonus, rlItemContainer, tvBonus, tvLastUsed,
          tvPaymentmethodName);
    }
    // The full resource name identifies which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
