/*
 * Binds the delete confirmation dialog's two buttons and two text views to final fields. inflate
 * creates the layout and defers to bind, which throws a NullPointerException naming the first
 * absent id, so a returned instance has every field set.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vellevio.module_usb_read_write.R;

public final class DialogUsbDeleteConfirmBinding implements ViewBinding {
  /**
   * The dialog's top-level LinearLayout, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDeleteCancel;

  @NonNull
  public final MaterialButton btnDeleteConfirm;

  @NonNull
  public final TextView tvDeleteDesc;

  @NonNull
  public final TextView tvDeleteTitle;

  /**
   * Private; bind calls it only after all four lookups succeed.
   */
  private DialogUsbDeleteConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDeleteCancel, @NonNull MaterialButton btnDeleteConfirm,
      @NonNull TextView tvDeleteDesc, @NonNull TextView tvDeleteTitle) {
    this.rootView = rootView;
    this.btnDeleteCancel = btnDeleteCancel;
    this.btnDeleteConfirm = btnDeleteConfirm;
    this.tvDeleteDesc = tvDeleteDesc;
    this.tvDeleteTitle = tvDeleteTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsbDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUsbDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root rather than the parent; a true
    // attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_usb_delete_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in order from btnDeleteCancel to tvDeleteTitle and reports only the first one
   * missing.
   */
  @NonNull
  public static DialogUsbDeleteConfirmBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.btnDeleteCancel;
      // Searches below the root's children; the root must be a ViewGroup or every lookup gives
      // null.
      MaterialButton btnDeleteCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteCancel == null) {
        break missingId;
      }

      id = R.id.btnDeleteConfirm;
      MaterialButton btnDeleteConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteConfirm == null) {
        break missingId;
      }

      id = R.id.tvDeleteDesc;
      TextView tvDeleteDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteDesc == null) {
        break missingId;
      }

      id = R.id.tvDeleteTitle;
      TextView tvDeleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of another class throws
      // ClassCastException even when all children were found.
      return new DialogUsbDeleteConfirmBinding((LinearLayout) rootView, btnDeleteCancel,
          btnDeleteConfirm, tvDeleteDesc, tvDeleteTitle);
    }
    // Example: a missing tvDeleteDesc leaves id as R.id.tvDeleteDesc, and its full resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
