/*
 * Wraps activity_login_layout. inflate builds the view tree, and bind looks up twelve required
 * children by id, from the captcha group and the three text inputs to the scroll container and the
 * action texts, storing them with the LinearLayout root. A binding exists only when all twelve are
 * found; the first missing id, in field order, ends bind with an exception that names it.
 */
package com.rz.lib_user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rz.lib_user.R;

public final class ActivityLoginLayoutBinding implements ViewBinding {
  /**
   * Not public; callers get it through getRoot, whose LinearLayout return type narrows
   * ViewBinding's View.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so a different view type under this id fails bind with
   * ClassCastException instead of yielding null.
   */
  @NonNull
  public final LinearLayout captchaContainer;

  @NonNull
  public final TextView contentSecondary;

  @NonNull
  public final EditText edCaptcha;

  @NonNull
  public final EditText edPhone;

  @NonNull
  public final EditText edSms;

  /**
   * Typed CheckBox, so callers can read its checked state without a cast.
   */
  @NonNull
  public final CheckBox imgCheckBox;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCaptcha;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvRefreshCaptcha;

  @NonNull
  public final TextView tvSms;

  /**
   * Private, so instances come only from bind, after each argument has passed its null check.
   */
  private ActivityLoginLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout captchaContainer, @NonNull TextView contentSecondary,
      @NonNull EditText edCaptcha, @NonNull EditText edPhone, @NonNull EditText edSms,
      @NonNull CheckBox imgCheckBox, @NonNull ImageView ivBack, @NonNull ImageView ivCaptcha,
      @NonNull NestedScrollView scrollContent, @NonNull TextView tvLogin,
      @NonNull TextView tvRefreshCaptcha, @NonNull TextView tvSms) {
    this.rootView = rootView;
    this.captchaContainer = captchaContainer;
    this.contentSecondary = contentSecondary;
    this.edCaptcha = edCaptcha;
    this.edPhone = edPhone;
    this.edSms = edSms;
    this.imgCheckBox = imgCheckBox;
    this.ivBack = ivBack;
    this.ivCaptcha = ivCaptcha;
    this.scrollContent = scrollContent;
    this.tvLogin = tvLogin;
    this.tvRefreshCaptcha = tvRefreshCaptcha;
    this.tvSms = tvSms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes yield no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps inflate's return value the new root rather than parent, which bind
    // requires; attaching follows by hand.
    View root = inflater.inflate(R.layout.activity_login_layout, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every step records its id before the lookup, so breaking out leaves id naming the absent
    // view. For example, with edSms and tvSms both gone only edSms is reported, because it is
    // checked earlier.
    missingId: {
      id = R.id.captchaContainer;
      LinearLayout captchaContainer = ViewBindings.findChildViewById(rootView, id);
      if (captchaContainer == null) {
        break missingId;
      }

      id = R.id.contentSecondary;
      TextView contentSecondary = ViewBindings.findChildViewById(rootView, id);
      if (contentSecondary == null) {
        break missingId;
      }

      id = R.id.edCaptcha;
      EditText edCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (edCaptcha == null) {
        break missingId;
      }

      id = R.id.edPhone;
      EditText edPhone = ViewBindings.findChildViewById(rootView, id);
      if (edPhone == null) {
        break missingId;
      }

      id = R.id.edSms;
      EditText edSms = ViewBindings.findChildViewById(rootView, id);
      if (edSms == null) {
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

      id = R.id.ivCaptcha;
      ImageView ivCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (ivCaptcha == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvRefreshCaptcha;
      TextView tvRefreshCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (tvRefreshCaptcha == null) {
        break missingId;
      }

      id = R.id.tvSms;
      TextView tvSms = ViewBindings.findChildViewById(rootView, id);
      if (tvSms == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast of rootView throws
      // ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityLoginLayoutBinding((LinearLayout) rootView, captchaContainer,
          contentSecondary, edCaptcha, edPhone, edSms, imgCheckBox, ivBack, ivCaptcha,
          scrollContent, tvLogin, tvRefreshCaptcha, tvSms);
    }
    // getResourceName turns the id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
