/*
 * Binds the item_usb_file layout, a LinearLayout row holding a CheckBox, two ImageViews, five
 * TextViews and one plain View, to an object with one final public field per child. inflate builds
 * the row and passes it to bind, which resolves the nine children by id in a fixed order. An
 * instance is built only when all nine are found; otherwise bind throws a NullPointerException
 * naming the first missing id. Callers therefore never see a partially bound row.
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

public final class ItemUsbFileBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * This is typed as CheckBox, so a different widget with this id in the layout makes bind fail
   * with ClassCastException instead of returning.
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
   * This is resolved as a plain View, so any view type with this id satisfies bind.
   */
  public final View viewIconBg;

  private ItemUsbFileBinding(LinearLayout rootView, CheckBox checkboxSelect, ImageView ivFileIcon,
      ImageView ivMore, TextView tvFileDate, TextView tvFileDateDot, TextView tvFileName,
      TextView tvFilePath, TextView tvFileSize, View viewIconBg) {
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

  public static ItemUsbFileBinding inflate(LayoutInflater inflater) {
    // With no parent, the row is inflated without container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  public static ItemUsbFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only for layout parameters. Adding to it happens on the next lines, and
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_usb_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemUsbFileBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Each lookup stops the block on null, leaving id at the failing view. For example, a layout
    // lacking tvFileName and viewIconBg reports tvFileName, because it is checked sixth and
    // viewIconBg ninth.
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

      // The root is cast to LinearLayout, so a layout with another root type throws
      // ClassCastException here after all lookups have passed.
      return new ItemUsbFileBinding((LinearLayout) rootView, checkboxSelect, ivFileIcon, ivMore,
          tvFileDate, tvFileDateDot, tvFileName, tvFilePath, tvFileSize, viewIconBg);
    }
    // The int id is converted to its resource name, of the form package:id/entry, so the exception
    // message shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
