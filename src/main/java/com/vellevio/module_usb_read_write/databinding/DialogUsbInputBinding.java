/*
 * Wraps the dialog_usb_input layout in an object holding its root LinearLayout and three required
 * children: a TextInputEditText, a TextInputLayout and a TextView. Either inflate overload builds
 * the view tree and passes it to bind. bind looks up each child by id and returns an instance only
 * when all three are found, so every field of a returned object is non-null.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vellevio.module_usb_read_write.R;

public final class DialogUsbInputBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextInputEditText etInput;

  public final TextInputLayout tilInput;

  public final TextView tvExtHint;

  private DialogUsbInputBinding(LinearLayout rootView, TextInputEditText etInput,
      TextInputLayout tilInput, TextView tvExtHint) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.tilInput = tilInput;
    this.tvExtHint = tvExtHint;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogUsbInputBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogUsbInputBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is left to the addView below, so
    // passing true with a null parent fails there.
    View root = inflater.inflate(R.layout.dialog_usb_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogUsbInputBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any null lookup breaks out of this block to the throw, so the constructor runs only when all
    // three views exist. If tilInput and tvExtHint are both absent, the message names tilInput
    // because it is checked first.
    missingId: {
      id = R.id.etInput;
      TextInputEditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.tilInput;
      TextInputLayout tilInput = ViewBindings.findChildViewById(rootView, id);
      if (tilInput == null) {
        break missingId;
      }

      id = R.id.tvExtHint;
      TextView tvExtHint = ViewBindings.findChildViewById(rootView, id);
      if (tvExtHint == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogUsbInputBinding((LinearLayout) rootView, etInput, tilInput, tvExtHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
