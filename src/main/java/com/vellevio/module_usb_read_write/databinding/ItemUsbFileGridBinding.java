/*
 * Binds the item_usb_file_grid layout to an object with the same field names and types as the
 * list-row binding: a CheckBox, two ImageViews, five TextViews, a plain View and a LinearLayout
 * root. Because the fields match, code that fills one binding can be written field for field
 * against the other. inflate builds the tree and passes it to bind. bind resolves the nine
 * children by id in order and returns an instance only when all nine exist; otherwise it throws
 * with the first missing id.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vellevio.module_usb_read_write.R;

public final class ItemUsbFileGridBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * This is typed as CheckBox, so a different widget with this id in the grid layout causes
   * ClassCastException during bind.
   */
  public final CheckBox checkboxSelect;

  public final ImageView ivFileIcon;

  public final ImageView ivMore;

  public final TextView tvFileDate;

  public final TextView tvFileDateDot;

  public final TextView tvFileName;

  public final TextView tvFilePath;

  public final TextView tvFileSize;

  /**
   * This is resolved as a plain View, so any view type with this id is accepted.
   */
  public final View viewIconBg;

  private ItemUsbFileGridBinding(LinearLayout rootView, CheckBox checkboxSelect,
      ImageView ivFileIcon, ImageView ivMore, TextView tvFileDate, TextView tvFileDateDot,
      TextView tvFileName, TextView tvFilePath, TextView tvFileSize, View viewIconBg) {
    this.rootView = rootView;
    this.checkboxSelect = checkboxSelect;
    this.ivFileIcon = ivFileIcon;
    this.ivMore = ivMore;
    this.tvFileDate = tvFileDate;
    this.tvFileDateDot = tvFileDateDot;
    this.tvFileName = tvFileName;
    this.tvFilePath = tvFilePath;
    this.tvFileSize = tvFileSize;
    this.viewIconBg = viewIconBg;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemUsbFileGridBinding inflate(LayoutInflater inflater) {
    // No parent is supplied, so the cell is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  public static ItemUsbFileGridBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent contributes only layout parameters. Attachment happens through the explicit
    // addView, which fails on a null parent when the flag is true.
    View root = inflater.inflate(R.layout.item_usb_file_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemUsbFileGridBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Lookups stop at the first null and id keeps that view's id. For example, a grid layout
    // without ivMore and tvFilePath reports ivMore, since it is the third lookup and tvFilePath
    // the seventh.
    missingId: {
      id = R.id.checkboxSelect;
      CheckBox checkboxSelect = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSelect == null) {
        break missingId;
      }

      id = R.id.ivFileIcon;
      ImageView ivFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFileIcon == null) {
        break missingId;
      }

      id = R.id.ivMore;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.tvFileDate;
      TextView tvFileDate = ViewBindings.findChildViewById(rootView, id);
      if (tvFileDate == null) {
        break missingId;
      }

      id = R.id.tvFileDateDot;
      TextView tvFileDateDot = ViewBindings.findChildViewById(rootView, id);
      if (tvFileDateDot == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvFilePath;
      TextView tvFilePath = ViewBindings.findChildViewById(rootView, id);
      if (tvFilePath == null) {
        break missingId;
      }

      id = R.id.tvFileSize;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.viewIconBg;
      View viewIconBg = ViewBindings.findChildViewById(rootView, id);
      if (viewIconBg == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if item_usb_file_grid's root is not a
      // LinearLayout.
      return new ItemUsbFileGridBinding((LinearLayout) rootView, checkboxSelect, ivFileIcon, ivMore,
          tvFileDate, tvFileDateDot, tvFileName, tvFilePath, tvFileSize, viewIconBg);
    }
    // getResourceName turns the failing int id into its package:type/entry name for the message.
    // The missing view is reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
