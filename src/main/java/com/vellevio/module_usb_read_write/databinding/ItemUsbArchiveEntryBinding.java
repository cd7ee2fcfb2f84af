/*
 * Binds the item_usb_archive_entry layout, a LinearLayout row holding two ImageViews and two
 * TextViews, into an object with one final field per child. inflate creates the row and passes it
 * to bind. bind finds the four children by id and either returns a fully populated instance or
 * throws, naming the first id it could not find.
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

public final class ItemUsbArchiveEntryBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView archiveEntryArrow;

  public final ImageView archiveEntryIcon;

  public final TextView archiveEntryMeta;

  public final TextView archiveEntryName;

  private ItemUsbArchiveEntryBinding(LinearLayout rootView, ImageView archiveEntryArrow,
      ImageView archiveEntryIcon, TextView archiveEntryMeta, TextView archiveEntryName) {
    this.rootView = rootView;
    this.archiveEntryArrow = archiveEntryArrow;
    this.archiveEntryIcon = archiveEntryIcon;
    this.archiveEntryMeta = archiveEntryMeta;
    this.archiveEntryName = archiveEntryName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemUsbArchiveEntryBinding inflate(LayoutInflater inflater) {
    // Without a parent, the row gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  public static ItemUsbArchiveEntryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attachment is done separately below, so true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_usb_archive_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemUsbArchiveEntryBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The checks follow the constructor's argument order. If archiveEntryIcon and archiveEntryName
    // are both missing, the exception reports archiveEntryIcon, since the block exits at the first
    // null.
    missingId: {
      id = R.id.archiveEntryArrow;
      ImageView archiveEntryArrow = ViewBindings.findChildViewById(rootView, id);
      if (archiveEntryArrow == null) {
        break missingId;
      }

      id = R.id.archiveEntryIcon;
      ImageView archiveEntryIcon = ViewBindings.findChildViewById(rootView, id);
      if (archiveEntryIcon == null) {
        break missingId;
      }

      id = R.id.archiveEntryMeta;
      TextView archiveEntryMeta = ViewBindings.findChildViewById(rootView, id);
      if (archiveEntryMeta == null) {
        break missingId;
      }

      id = R.id.archiveEntryName;
      TextView archiveEntryName = ViewBindings.findChildViewById(rootView, id);
      if (archiveEntryName == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if the layout's root is of another
      // type.
      return new ItemUsbArchiveEntryBinding((LinearLayout) rootView, archiveEntryArrow,
          archiveEntryIcon, archiveEntryMeta, archiveEntryName);
    }
    // The resource name makes the message readable even though id is a plain int. A missing view
    // surfaces as NullPointerException rather than a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
