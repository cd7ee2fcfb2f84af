/*
 * Binds the dialog_usb_sort layout, a LinearLayout root that holds twelve children. For each of
 * date, name and size there is an option row, a text label, an icon image and an arrow image.
 * inflate builds the tree from the layout and hands it to bind, which resolves every child by id
 * in a fixed order and then calls the private constructor. The constructor is reached only after
 * every lookup succeeds, so each public field of a returned instance is non-null. The fields are
 * final and never change after construction.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellevio.module_usb_read_write.R;

public final class DialogUsbSortBinding implements ViewBinding {
  /**
   * This is returned by getRoot. bind casts the passed view to LinearLayout, so a layout with a
   * different root type fails there with ClassCastException.
   */
  private final LinearLayout rootView;

  public final ImageView ivSortDateArrow;

  public final ImageView ivSortDateIcon;

  public final ImageView ivSortNameArrow;

  public final ImageView ivSortNameIcon;

  public final ImageView ivSortSizeArrow;

  public final ImageView ivSortSizeIcon;

  public final LinearLayout optSortDate;

  public final LinearLayout optSortName;

  public final LinearLayout optSortSize;

  public final TextView tvSortDate;

  public final TextView tvSortName;

  public final TextView tvSortSize;

  private DialogUsbSortBinding(LinearLayout rootView, ImageView ivSortDateArrow,
      ImageView ivSortDateIcon, ImageView ivSortNameArrow, ImageView ivSortNameIcon,
      ImageView ivSortSizeArrow, ImageView ivSortSizeIcon, LinearLayout optSortDate,
      LinearLayout optSortName, LinearLayout optSortSize, TextView tvSortDate, TextView tvSortName,
      TextView tvSortSize) {
    this.rootView = rootView;
    this.ivSortDateArrow = ivSortDateArrow;
    this.ivSortDateIcon = ivSortDateIcon;
    this.ivSortNameArrow = ivSortNameArrow;
    this.ivSortNameIcon = ivSortNameIcon;
    this.ivSortSizeArrow = ivSortSizeArrow;
    this.ivSortSizeIcon = ivSortSizeIcon;
    this.optSortDate = optSortDate;
    this.optSortName = optSortName;
    this.optSortSize = optSortSize;
    this.tvSortDate = tvSortDate;
    this.tvSortName = tvSortName;
    this.tvSortSize = tvSortSize;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogUsbSortBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  public static DialogUsbSortBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent with attach set to false keeps the parent's layout parameters
    // while leaving attachment to the explicit addView. A true flag with a null parent therefore
    // fails with NullPointerException.
    View root = inflater.inflate(R.layout.dialog_usb_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogUsbSortBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Lookups run in the order written, and the first null stops the sequence with id still
    // holding that view's id. For example, if optSortName and tvSortDate are both absent, only
    // optSortName is reported, because it is looked up earlier.
    missingId: {
      id = R.id.ivSortDateArrow;
      ImageView ivSortDateArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSortDateArrow == null) {
        break missingId;
      }

      id = R.id.ivSortDateIcon;
      ImageView ivSortDateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSortDateIcon == null) {
        break missingId;
      }

      id = R.id.ivSortNameArrow;
      ImageView ivSortNameArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSortNameArrow == null) {
        break missingId;
      }

      id = R.id.ivSortNameIcon;
      ImageView ivSortNameIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSortNameIcon == null) {
        break missingId;
      }

      id = R.id.ivSortSizeArrow;
      ImageView ivSortSizeArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSortSizeArrow == null) {
        break missingId;
      }

      id = R.id.ivSortSizeIcon;
      ImageView ivSortSizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSortSizeIcon == null) {
        break missingId;
      }

      id = R.id.optSortDate;
      // The option rows are assigned as LinearLayout, so a view of another type carrying this id
      // in the layout fails the assignment with ClassCastException.
      LinearLayout optSortDate = ViewBindings.findChildViewById(rootView, id);
      if (optSortDate == null) {
        break missingId;
      }

      id = R.id.optSortName;
      LinearLayout optSortName = ViewBindings.findChildViewById(rootView, id);
      if (optSortName == null) {
        break missingId;
      }

      id = R.id.optSortSize;
      LinearLayout optSortSize = ViewBindings.findChildViewById(rootView, id);
      if (optSortSize == null) {
        break missingId;
      }

      id = R.id.tvSortDate;
      TextView tvSortDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSortDate == null) {
        break missingId;
      }

      id = R.id.tvSortName;
      TextView tvSortName = ViewBindings.findChildViewById(rootView, id);
      if (tvSortName == null) {
        break missingId;
      }

      id = R.id.tvSortSize;
      TextView tvSortSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSortSize == null) {
        break missingId;
      }

      return new DialogUsbSortBinding((LinearLayout) rootView, ivSortDateArrow, ivSortDateIcon,
          ivSortNameArrow, ivSortNameIcon, ivSortSizeArrow, ivSortSizeIcon, optSortDate, optSortName,
          optSortSize, tvSortDate, tvSortName, tvSortSize);
    }
    // getResourceName turns the stored int id into a readable name of the form package:type/entry
    // for the message. The exception is a NullPointerException even though nothing was
    // dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
