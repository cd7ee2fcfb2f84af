/*
 * Inflates or wraps the activity_user_manger_layout view tree and exposes its back icon and six
 * text views as typed final fields. Both inflate overloads end in bind, which looks up every
 * required child once. bind then either returns a fully filled binding or throws naming the first
 * absent id, so callers read fields afterwards instead of searching the tree.
 */
package com.rz.lib_user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rz.lib_user.R;

public final class ActivityUserMangerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvAccountStatus;

  @NonNull
  public final TextView tvExit;

  @NonNull
  public final TextView tvOff;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvVipExpire;

  @NonNull
  public final TextView tvVipStatus;

  private ActivityUserMangerLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull TextView tvAccountStatus, @NonNull TextView tvExit, @NonNull TextView tvOff,
      @NonNull TextView tvPhone, @NonNull TextView tvVipExpire, @NonNull TextView tvVipStatus) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvAccountStatus = tvAccountStatus;
    this.tvExit = tvExit;
    this.tvOff = tvOff;
    this.tvPhone = tvPhone;
    this.tvVipExpire = tvVipExpire;
    this.tvVipStatus = tvVipStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view bind received, cast to LinearLayout, so it is the top of the same tree the
    // fields point into.
    return rootView;
  }

  @NonNull
  public static ActivityUserMangerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout attributes on the XML root are not turned into layout params for any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMangerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and passes parent only so layout params can be generated; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.activity_user_manger_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMangerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup so that, on break, it still holds the id that failed;
      // e.g. if tvExit is absent the block exits there, tvOff and later views are never looked up,
      // and the message names tvExit.
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvAccountStatus;
      TextView tvAccountStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountStatus == null) {
        break missingId;
      }

      id = R.id.tvExit;
      TextView tvExit = ViewBindings.findChildViewById(rootView, id);
      if (tvExit == null) {
        break missingId;
      }

      id = R.id.tvOff;
      TextView tvOff = ViewBindings.findChildViewById(rootView, id);
      if (tvOff == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvVipExpire;
      TextView tvVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvVipExpire == null) {
        break missingId;
      }

      id = R.id.tvVipStatus;
      TextView tvVipStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVipStatus == null) {
        break missingId;
      }

      return new ActivityUserMangerLayoutBinding((LinearLayout) rootView, ivBack, tvAccountStatus,
          tvExit, tvOff, tvPhone, tvVipExpire, tvVipStatus);
    }
    // getResourceName turns the numeric id into its package-qualified name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
