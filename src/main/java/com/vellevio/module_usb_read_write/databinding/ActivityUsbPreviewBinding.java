/*
 * Binds the views of the file preview screen to typed, final fields for callers. Those fields
 * cover the loading, error and status areas and the content frames. Both inflate overloads inflate
 * the layout and then pass the tree to bind, which callers may also use on a tree they inflated
 * themselves. bind checks each required child by id in a fixed order and builds the object only if
 * all are present. Otherwise it throws a NullPointerException that names the first missing id.
 * Apart from these view references the instance keeps no state of its own.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.vellevio.module_usb_read_write.R;

public final class ActivityUsbPreviewBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout; the same object as previewRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout previewContent;

  @NonNull
  public final LinearLayout previewError;

  @NonNull
  public final MaterialButton previewErrorExternal;

  @NonNull
  public final TextView previewErrorMessage;

  @NonNull
  public final LinearLayout previewLoading;

  @NonNull
  public final TextView previewLoadingText;

  @NonNull
  public final TextView previewLocation;

  /**
   * Filled by casting the root view in bind, not by searching for an id, so it equals rootView.
   */
  @NonNull
  public final LinearLayout previewRoot;

  @NonNull
  public final FrameLayout previewStage;

  @NonNull
  public final TextView previewStatus;

  @NonNull
  public final LinearLayout previewStatusBar;

  @NonNull
  public final MaterialToolbar previewToolbar;

  @NonNull
  public final ImageView previewTypeIcon;

  /**
   * Private; only bind constructs instances, and only once every reference is non-null.
   */
  private ActivityUsbPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout previewContent, @NonNull LinearLayout previewError,
      @NonNull MaterialButton previewErrorExternal, @NonNull TextView previewErrorMessage,
      @NonNull LinearLayout previewLoading, @NonNull TextView previewLoadingText,
      @NonNull TextView previewLocation, @NonNull LinearLayout previewRoot,
      @NonNull FrameLayout previewStage, @NonNull TextView previewStatus,
      @NonNull LinearLayout previewStatusBar, @NonNull MaterialToolbar previewToolbar,
      @NonNull ImageView previewTypeIcon) {
    this.rootView = rootView;
    this.previewContent = previewContent;
    this.previewError = previewError;
    this.previewErrorExternal = previewErrorExternal;
    this.previewErrorMessage = previewErrorMessage;
    this.previewLoading = previewLoading;
    this.previewLoadingText = previewLoadingText;
    this.previewLocation = previewLocation;
    this.previewRoot = previewRoot;
    this.previewStage = previewStage;
    this.previewStatus = previewStatus;
    this.previewStatusBar = previewStatusBar;
    this.previewToolbar = previewToolbar;
    this.previewTypeIcon = previewTypeIcon;
  }

  /**
   * Returns the LinearLayout cast from the root that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is neither attached nor given layout params from a
   * container.
   */
  @NonNull
  public static ActivityUsbPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root comes back detached unless attachToParent is true, in which case parent must be
   * non-null for addView.
   */
  @NonNull
  public static ActivityUsbPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root; true would
    // return the parent instead and break bind's lookups.
    View root = inflater.inflate(R.layout.activity_usb_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a LinearLayout holding every listed id; the first absent id stops the
   * search.
   */
  @NonNull
  public static ActivityUsbPreviewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.previewContent;
      // Lookup covers descendants of the root's children only, and returns null if the root is not
      // a ViewGroup.
      FrameLayout previewContent = ViewBindings.findChildViewById(rootView, id);
      if (previewContent == null) {
        break missingId;
      }

      id = R.id.previewError;
      LinearLayout previewError = ViewBindings.findChildViewById(rootView, id);
      if (previewError == null) {
        break missingId;
      }

      id = R.id.previewErrorExternal;
      MaterialButton previewErrorExternal = ViewBindings.findChildViewById(rootView, id);
      if (previewErrorExternal == null) {
        break missingId;
      }

      id = R.id.previewErrorMessage;
      TextView previewErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (previewErrorMessage == null) {
        break missingId;
      }

      id = R.id.previewLoading;
      LinearLayout previewLoading = ViewBindings.findChildViewById(rootView, id);
      if (previewLoading == null) {
        break missingId;
      }

      id = R.id.previewLoadingText;
      TextView previewLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (previewLoadingText == null) {
        break missingId;
      }

      id = R.id.previewLocation;
      TextView previewLocation = ViewBindings.findChildViewById(rootView, id);
      if (previewLocation == null) {
        break missingId;
      }

      // No lookup for the root: it is cast directly and throws ClassCastException if its class
      // differs.
      LinearLayout previewRoot = (LinearLayout) rootView;

      id = R.id.previewStage;
      FrameLayout previewStage = ViewBindings.findChildViewById(rootView, id);
      if (previewStage == null) {
        break missingId;
      }

      id = R.id.previewStatus;
      TextView previewStatus = ViewBindings.findChildViewById(rootView, id);
      if (previewStatus == null) {
        break missingId;
      }

      id = R.id.previewStatusBar;
      LinearLayout previewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (previewStatusBar == null) {
        break missingId;
      }

      id = R.id.previewToolbar;
      MaterialToolbar previewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (previewToolbar == null) {
        break missingId;
      }

      id = R.id.previewTypeIcon;
      ImageView previewTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (previewTypeIcon == null) {
        break missingId;
      }

      // Reached only when no lookup broke out; previewRoot and the first argument are the same
      // root view.
      return new ActivityUsbPreviewBinding((LinearLayout) rootView, previewContent, previewError,
          previewErrorExternal, previewErrorMessage, previewLoading, previewLoadingText,
          previewLocation, previewRoot, previewStage, previewStatus, previewStatusBar,
          previewToolbar, previewTypeIcon);
    }
    // Example: a layout lacking previewStatusBar leaves id at R.id.previewStatusBar, whose
    // resource name ends in id/previewStatusBar in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
