/*
 * Binds the per-file action sheet's views to final fields: seven LinearLayout action rows, a file
 * icon, a name, a subtitle and an icon background view. inflate builds the layout and calls bind,
 * which callers may also invoke directly. bind looks up every required child in a fixed order
 * before the private constructor runs, and fails with a NullPointerException naming the first
 * absent id. The instance only holds these view references.
 */
package com.vellevio.module_usb_read_write.databinding;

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

import com.vellevio.module_usb_read_write.R;

public final class DialogUsbFileActionsBinding implements ViewBinding {
  /**
   * Top-level view of the sheet layout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionDelete;

  @NonNull
  public final LinearLayout actionDuplicate;

  @NonNull
  public final LinearLayout actionInfo;

  @NonNull
  public final LinearLayout actionOpenWith;

  @NonNull
  public final LinearLayout actionRename;

  @NonNull
  public final LinearLayout actionShare;

  @NonNull
  public final LinearLayout actionUnzip;

  @NonNull
  public final ImageView ivActionFileIcon;

  @NonNull
  public final TextView tvActionFileName;

  @NonNull
  public final TextView tvActionFileSubtitle;

  /**
   * Typed as plain View, so any view class with this id passes the lookup.
   */
  @NonNull
  public final View viewActionIconBg;

  /**
   * Private; bind calls it only after all eleven lookups have returned non-null.
   */
  private DialogUsbFileActionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionDelete, @NonNull LinearLayout actionDuplicate,
      @NonNull LinearLayout actionInfo, @NonNull LinearLayout actionOpenWith,
      @NonNull LinearLayout actionRename, @NonNull LinearLayout actionShare,
      @NonNull LinearLayout actionUnzip, @NonNull ImageView ivActionFileIcon,
      @NonNull TextView tvActionFileName, @NonNull TextView tvActionFileSubtitle,
      @NonNull View viewActionIconBg) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionDuplicate = actionDuplicate;
    this.actionInfo = actionInfo;
    this.actionOpenWith = actionOpenWith;
    this.actionRename = actionRename;
    this.actionShare = actionShare;
    this.actionUnzip = actionUnzip;
    this.ivActionFileIcon = ivActionFileIcon;
    this.tvActionFileName = tvActionFileName;
    this.tvActionFileSubtitle = tvActionFileSubtitle;
    this.viewActionIconBg = viewActionIconBg;
  }

  /**
   * Returns the LinearLayout that bind cast from its argument.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsbFileActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, nothing is attached and the root's layout_* attributes are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUsbFileActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout's root as the result; when attachToParent is true, the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_usb_file_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first missing child in the order listed, so a layout missing several views
   * reports only the earliest.
   */
  @NonNull
  public static DialogUsbFileActionsBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.actionDelete;
      // Searches only below the root's children and gives null if the root is not a ViewGroup; a
      // view of another class under this id throws ClassCastException instead.
      LinearLayout actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.actionDuplicate;
      LinearLayout actionDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (actionDuplicate == null) {
        break missingId;
      }

      id = R.id.actionInfo;
      LinearLayout actionInfo = ViewBindings.findChildViewById(rootView, id);
      if (actionInfo == null) {
        break missingId;
      }

      id = R.id.actionOpenWith;
      LinearLayout actionOpenWith = ViewBindings.findChildViewById(rootView, id);
      if (actionOpenWith == null) {
        break missingId;
      }

      id = R.id.actionRename;
      LinearLayout actionRename = ViewBindings.findChildViewById(rootView, id);
      if (actionRename == null) {
        break missingId;
      }

      id = R.id.actionShare;
      LinearLayout actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      id = R.id.actionUnzip;
      LinearLayout actionUnzip = ViewBindings.findChildViewById(rootView, id);
      if (actionUnzip == null) {
        break missingId;
      }

      id = R.id.ivActionFileIcon;
      ImageView ivActionFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivActionFileIcon == null) {
        break missingId;
      }

      id = R.id.tvActionFileName;
      TextView tvActionFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvActionFileName == null) {
        break missingId;
      }

      id = R.id.tvActionFileSubtitle;
      TextView tvActionFileSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionFileSubtitle == null) {
        break missingId;
      }

      id = R.id.viewActionIconBg;
      // Declared as View, so only a missing id can fail this step, never the view's class.
      View viewActionIconBg = ViewBindings.findChildViewById(rootView, id);
      if (viewActionIconBg == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast throws ClassCastException if the
      // top view is not a LinearLayout.
      return new DialogUsbFileActionsBinding((LinearLayout) rootView, actionDelete, actionDuplicate,
          actionInfo, actionOpenWith, actionRename, actionShare, actionUnzip, ivActionFileIcon,
          tvActionFileName, tvActionFileSubtitle, viewActionIconBg);
    }
    // Example: without viewActionIconBg, id stays at R.id.viewActionIconBg and its full resource
    // name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
