/*
 * Binds the activity_vip_layout tree, rooted in a FrameLayout, to ten typed fields covering two
 * radio buttons, a scroll view, two lists, images and text. inflate creates the tree and bind
 * resolves each child in declaration order. If a layout edit drops or renames any of these ids,
 * bind throws when the binding is created rather than later at first use. The resulting object
 * never changes: every field is final and set once in the private constructor.
 */
package com.rz.lib_user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rz.lib_user.R;

public final class ActivityVipLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioButton btnAliPay;

  @NonNull
  public final RadioButton btnWechatPay;

  @NonNull
  public final ConstraintLayout clTop;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView ivPurchase;

  @NonNull
  public final NestedScrollView nsv;

  @NonNull
  public final RecyclerView rvGoods;

  @NonNull
  public final RecyclerView rvUserEvaluationContent;

  @NonNull
  public final TextView tvCurGoodDesc;

  @NonNull
  public final TextView tvVipProtocol;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked that no
   * argument is null.
   */
  private ActivityVipLayoutBinding(@NonNull FrameLayout rootView, @NonNull RadioButton btnAliPay, @NonNull RadioButton btnWechatPay, @NonNull ConstraintLayout clTop, @NonNull ImageView imgBack, @NonNull ImageView ivPurchase, @NonNull NestedScrollView nsv, @NonNull RecyclerView rvGoods, @NonNull RecyclerView rvUserEvaluationContent, @NonNull TextView tvCurGoodDesc, @NonNull TextView tvVipProtocol) {
    this.rootView = rootView;
    this.btnAliPay = btnAliPay;
    this.btnWechatPay = btnWechatPay;
    this.clTop = clTop;
    this.imgBack = imgBack;
    this.ivPurchase = ivPurchase;
    this.nsv = nsv;
    this.rvGoods = rvGoods;
    this.rvUserEvaluationContent = rvUserEvaluationContent;
    this.tvCurGoodDesc = tvCurGoodDesc;
    this.tvVipProtocol = tvVipProtocol;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false), for callers that have no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed false even when attaching, so the inflater returns the layout's own
    // root instead of parent; when attachToParent is set, the root is then added by hand.
    View root = inflater.inflate(R.layout.activity_vip_layout, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup stores its id first; a null result breaks out of the labeled block with that
      // id still set, skipping all later lookups.
      id = R.id.btnAliPay;
      RadioButton btnAliPay = ViewBindings.findChildViewById(rootView, id);
      if (btnAliPay == null) {
        break missingId;
      }

      id = R.id.btnWechatPay;
      RadioButton btnWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatPay == null) {
        break missingId;
      }

      id = R.id.clTop;
      ConstraintLayout clTop = ViewBindings.findChildViewById(rootView, id);
      if (clTop == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.ivPurchase;
      ImageView ivPurchase = ViewBindings.findChildViewById(rootView, id);
      if (ivPurchase == null) {
        break missingId;
      }

      id = R.id.nsv;
      NestedScrollView nsv = ViewBindings.findChildViewById(rootView, id);
      if (nsv == null) {
        break missingId;
      }

      id = R.id.rvGoods;
      RecyclerView rvGoods = ViewBindings.findChildViewById(rootView, id);
      if (rvGoods == null) {
        break missingId;
      }

      id = R.id.rvUserEvaluationContent;
      RecyclerView rvUserEvaluationContent = ViewBindings.findChildViewById(rootView, id);
      if (rvUserEvaluationContent == null) {
        break missingId;
      }

      id = R.id.tvCurGoodDesc;
      TextView tvCurGoodDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCurGoodDesc == null) {
        break missingId;
      }

      id = R.id.tvVipProtocol;
      TextView tvVipProtocol = ViewBindings.findChildViewById(rootView, id);
      if (tvVipProtocol == null) {
        break missingId;
      }

      // The unchecked cast assumes the layout root is a FrameLayout; any other root type fails
      // here with ClassCastException.
      return new ActivityVipLayoutBinding((FrameLayout) rootView, btnAliPay, btnWechatPay, clTop, imgBack, ivPurchase, nsv, rvGoods, rvUserEvaluationContent, tvCurGoodDesc, tvVipProtocol);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With rvGoods absent, for example, this throws NullPointerException whose message ends in
    // id/rvGoods, after the six earlier lookups have succeeded.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
