/*
 * Binds one feedback type row, a LinearLayout with a choice image and a type label, and exposes
 * both as non-null fields once bind succeeds.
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

public final class ItemFeedbackTypeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChoose;

  @NonNull
  public final TextView tvFeedbackType;

  /**
   * Only bind calls this, after confirming both views exist.
   */
  private ItemFeedbackTypeLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChoose, @NonNull TextView tvFeedbackType) {
    this.rootView = rootView;
    this.ivChoose = ivChoose;
    this.tvFeedbackType = tvFeedbackType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackTypeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row's own width and height attributes are not applied as layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackTypeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the value returned is always the row root that bind
    // expects.
    View root = inflater.inflate(R.layout.item_feedback_type_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackTypeLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // On failure, a null from findChildViewById breaks out with id set to the absent view, e.g.
      // tvFeedbackType if only the label is missing.
      id = R.id.ivChoose;
      ImageView ivChoose = ViewBindings.findChildViewById(rootView, id);
      if (ivChoose == null) {
        break missingId;
      }

      id = R.id.tvFeedbackType;
      TextView tvFeedbackType = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackType == null) {
        break missingId;
      }

      return new ItemFeedbackTypeLayoutBinding((LinearLayout) rootView, ivChoose, tvFeedbackType);
    }
    // The id is resolved to a readable name only on failure, so successful binds never pay for
    // that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
