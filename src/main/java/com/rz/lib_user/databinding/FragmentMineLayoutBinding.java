/*
 * Binds fragment_mine_layout, whose FrameLayout root holds a user-info header, a banner image, a
 * content list and several texts, to typed final fields. Callers inflating into a container use
 * the three-argument inflate, while bind alone wraps a view that was inflated elsewhere. Every
 * listed id is required, so bind either yields all nine children or throws.
 */
package com.rz.lib_user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rz.lib_user.R;

public final class FragmentMineLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bg;

  @NonNull
  public final ConstraintLayout clUserInfo;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ImageView ivUserArrow;

  @NonNull
  public final LinearLayout llUserInfo;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final TextView tvAccountAction;

  @NonNull
  public final TextView tvLoginStatusTip;

  @NonNull
  public final TextView tvPageTitle;

  /**
   * Stores the views as given; it is private and called only from bind after all nine lookups
   * succeed.
   */
  private FragmentMineLayoutBinding(@NonNull FrameLayout rootView, @NonNull View bg, @NonNull ConstraintLayout clUserInfo, @NonNull ImageView ivBanner, @NonNull ImageView ivUserArrow, @NonNull LinearLayout llUserInfo, @NonNull RecyclerView rvContent, @NonNull TextView tvAccountAction, @NonNull TextView tvLoginStatusTip, @NonNull TextView tvPageTitle) {
    this.rootView = rootView;
    this.bg = bg;
    this.clUserInfo = clUserInfo;
    this.ivBanner = ivBanner;
    this.ivUserArrow = ivUserArrow;
    this.llUserInfo = llUserInfo;
    this.rvContent = rvContent;
    this.tvAccountAction = tvAccountAction;
    this.tvLoginStatusTip = tvLoginStatusTip;
    this.tvPageTitle = tvPageTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout that bind received, unchanged, so getRoot and the fields always
    // belong to one tree.
    return rootView;
  }

  @NonNull
  public static FragmentMineLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so root layout attributes in the XML are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand keeps the return value as the inflated root;
    // with attach true the inflater would return parent instead.
    View root = inflater.inflate(R.layout.fragment_mine_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id variable doubles as error context: it is assigned before each findChildViewById and
      // read after the block only when a lookup returned null.
      id = R.id.bg;
      View bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.clUserInfo;
      ConstraintLayout clUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (clUserInfo == null) {
        break missingId;
      }

      id = R.id.ivBanner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.ivUserArrow;
      ImageView ivUserArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUserArrow == null) {
        break missingId;
      }

      id = R.id.llUserInfo;
      LinearLayout llUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (llUserInfo == null) {
        break missingId;
      }

      id = R.id.rvContent;
      RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.tvAccountAction;
      TextView tvAccountAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountAction == null) {
        break missingId;
      }

      id = R.id.tvLoginStatusTip;
      TextView tvLoginStatusTip = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginStatusTip == null) {
        break missingId;
      }

      id = R.id.tvPageTitle;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view; the root cast throws ClassCastException
      // if the layout's top element is not a FrameLayout.
      return new FragmentMineLayoutBinding((FrameLayout) rootView, bg, clUserInfo, ivBanner, ivUserArrow, llUserInfo, rvContent, tvAccountAction, tvLoginStatusTip, tvPageTitle);
    }
    // Example: if tvPageTitle, the last lookup, is missing, the eight earlier views are found
    // first and only then does the message name tvPageTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
