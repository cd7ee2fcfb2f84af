/*
 * Wraps activity_one_click_login_layout. inflate builds the tree, and bind looks up five required
 * children by id (three TextViews, a CheckBox and an ImageView) and keeps them with the
 * LinearLayout root. Missing any of them makes bind throw with that id's name, so a returned
 * binding never holds null.
 */
package com.rz.lib_user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rz.lib_user.R;

public final class ActivityOneClickLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentSecondary;

  @NonNull
  public final CheckBox imgCheckBox;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvOtherLogin;

  /**
   * Private; bind calls it only after all five lookups returned a view.
   */
  private ActivityOneClickLoginLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentSecondary, @NonNull CheckBox imgCheckBox, @NonNull ImageView ivBack,
      @NonNull TextView tvLogin, @NonNull TextView tvOtherLogin) {
    this.rootView = rootView;
    this.contentSecondary = contentSecondary;
    this.imgCheckBox = imgCheckBox;
    this.ivBack = ivBack;
    this.tvLogin = tvLogin;
    this.tvOtherLogin = tvOtherLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOneClickLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes give no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOneClickLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes inflate return the new root, which bind needs; attaching happens below
    // when requested.
    View root = inflater.inflate(R.layout.activity_one_click_login_layout, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOneClickLoginLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so the break leaves the missing view's id. The order is
    // contentSecondary, imgCheckBox, ivBack, tvLogin, tvOtherLogin, and only the first miss is
    // reported.
    missingId: {
      id = R.id.contentSecondary;
      TextView contentSecondary = ViewBindings.findChildViewById(rootView, id);
      if (contentSecondary == null) {
        break missingId;
      }

      id = R.id.imgCheckBox;
      CheckBox imgCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (imgCheckBox == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvOtherLogin;
      TextView tvOtherLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLogin == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout's root is not a LinearLayout.
      return new ActivityOneClickLoginLayoutBinding((LinearLayout) rootView, contentSecondary,
          imgCheckBox, ivBack, tvLogin, tvOtherLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
