/*
 * Wraps activity_feedback_layout. inflate builds the tree, and bind finds the eight required
 * children (two EditTexts, three ImageViews, two RecyclerViews and a TextView) and stores them
 * with the LinearLayout root. bind returns a binding only when all eight are found, so its fields
 * are never null; otherwise it throws, naming the first missing id.
 */
package com.rz.lib_user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rz.lib_user.R;

public final class ActivityFeedbackLayoutBinding implements ViewBinding {
  /**
   * Private root, reached through getRoot; its LinearLayout type comes from the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFeedbackContent;

  @NonNull
  public final EditText etPhotoNumber;

  @NonNull
  public final ImageView ivAddPhoto;

  @NonNull
  public final ImageView ivClearPhone;

  @NonNull
  public final ImageView ivContent;

  /**
   * Only the view is found here; nothing in this class sets an adapter or layout manager on either
   * RecyclerView.
   */
  @NonNull
  public final RecyclerView rvFeedbackType;

  @NonNull
  public final RecyclerView rvPhoto;

  @NonNull
  public final TextView tvCommitFeedback;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed its
   * null check.
   */
  private ActivityFeedbackLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText etFeedbackContent, @NonNull EditText etPhotoNumber, @NonNull ImageView ivAddPhoto, @NonNull ImageView ivClearPhone, @NonNull ImageView ivContent, @NonNull RecyclerView rvFeedbackType, @NonNull RecyclerView rvPhoto, @NonNull TextView tvCommitFeedback) {
    this.rootView = rootView;
    this.etFeedbackContent = etFeedbackContent;
    this.etPhotoNumber = etPhotoNumber;
    this.ivAddPhoto = ivAddPhoto;
    this.ivClearPhone = ivClearPhone;
    this.ivContent = ivContent;
    this.rvFeedbackType = rvFeedbackType;
    this.rvPhoto = rvPhoto;
    this.tvCommitFeedback = tvCommitFeedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are dropped, as LayoutInflater does
    // whenever it has no root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes inflate return the layout's own root instead of parent; the root is
    // attached separately when asked.
    View root = inflater.inflate(R.layout.activity_feedback_layout, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here, so callers must pass a parent
      // whenever they attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress. If both rvFeedbackType and rvPhoto were
    // absent, only rvFeedbackType would be reported, because it is checked first.
    missingId: {
      id = R.id.etFeedbackContent;
      EditText etFeedbackContent = ViewBindings.findChildViewById(rootView, id);
      if (etFeedbackContent == null) {
        break missingId;
      }

      id = R.id.etPhotoNumber;
      EditText etPhotoNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhotoNumber == null) {
        break missingId;
      }

      id = R.id.ivAddPhoto;
      ImageView ivAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivAddPhoto == null) {
        break missingId;
      }

      id = R.id.ivClearPhone;
      ImageView ivClearPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPhone == null) {
        break missingId;
      }

      id = R.id.ivContent;
      ImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = R.id.rvFeedbackType;
      RecyclerView rvFeedbackType = ViewBindings.findChildViewById(rootView, id);
      if (rvFeedbackType == null) {
        break missingId;
      }

      id = R.id.rvPhoto;
      RecyclerView rvPhoto = ViewBindings.findChildViewById(rootView, id);
      if (rvPhoto == null) {
        break missingId;
      }

      id = R.id.tvCommitFeedback;
      TextView tvCommitFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvCommitFeedback == null) {
        break missingId;
      }

      return new ActivityFeedbackLayoutBinding((LinearLayout) rootView, etFeedbackContent, etPhotoNumber, ivAddPhoto, ivClearPhone, ivContent, rvFeedbackType, rvPhoto, tvCommitFeedback);
    }
    // Converts the stored id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
