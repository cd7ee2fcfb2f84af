/*
 * Binds the five LinearLayout entries of the floating action menu dialog to final fields, for
 * callers to attach their own handlers. An instance comes from inflate, which inflates the layout
 * and calls bind, or from bind on an existing tree. bind checks every entry by id before building
 * the object. A missing entry produces a NullPointerException that names its id, and the object
 * keeps nothing besides these references.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellevio.module_usb_read_write.R;

public final class DialogUsbFabMenuBinding implements ViewBinding {
  /**
   * Top-level view of the menu layout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fabImportFile;

  @NonNull
  public final LinearLayout fabImportFolder;

  @NonNull
  public final LinearLayout fabImportMultiple;

  @NonNull
  public final LinearLayout fabNewFile;

  @NonNull
  public final LinearLayout fabNewFolder;

  /**
   * Private, so instances exist only through bind after all five entries are found.
   */
  private DialogUsbFabMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fabImportFile, @NonNull LinearLayout fabImportFolder,
      @NonNull LinearLayout fabImportMultiple, @NonNull LinearLayout fabNewFile,
      @NonNull LinearLayout fabNewFolder) {
    this.rootView = rootView;
    this.fabImportFile = fabImportFile;
    this.fabImportFolder = fabImportFolder;
    this.fabImportMultiple = fabImportMultiple;
    this.fabNewFile = fabNewFile;
    this.fabNewFolder = fabNewFolder;
  }

  /**
   * Returns the LinearLayout cast from the root passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsbFabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root gets no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUsbFabMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes root the layout's own top view; a parent is attached
    // only on request, and it must then be non-null.
    View root = inflater.inflate(R.layout.dialog_usb_fab_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up entries in declaration order and breaks out at the first null, naming just that one.
   */
  @NonNull
  public static DialogUsbFabMenuBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.fabImportFile;
      // The generic result is cast to the declared type, so a view with this id but not a
      // LinearLayout throws ClassCastException here.
      LinearLayout fabImportFile = ViewBindings.findChildViewById(rootView, id);
      if (fabImportFile == null) {
        break missingId;
      }

      id = R.id.fabImportFolder;
      LinearLayout fabImportFolder = ViewBindings.findChildViewById(rootView, id);
      if (fabImportFolder == null) {
        break missingId;
      }

      id = R.id.fabImportMultiple;
      LinearLayout fabImportMultiple = ViewBindings.findChildViewById(rootView, id);
      if (fabImportMultiple == null) {
        break missingId;
      }

      id = R.id.fabNewFile;
      LinearLayout fabNewFile = ViewBindings.findChildViewById(rootView, id);
      if (fabNewFile == null) {
        break missingId;
      }

      id = R.id.fabNewFolder;
      LinearLayout fabNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (fabNewFolder == null) {
        break missingId;
      }

      // Reached only if every entry was found; a root that is not a LinearLayout still fails on
      // this cast.
      return new DialogUsbFabMenuBinding((LinearLayout) rootView, fabImportFile, fabImportFolder,
          fabImportMultiple, fabNewFile, fabNewFolder);
    }
    // Example: if fabNewFolder is missing, id holds R.id.fabNewFolder and its full resource name
    // appears in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
