/*
 * Binds the five child views of the fragment_home_layout layout to typed fields so callers skip
 * repeated findViewById calls. Either inflate overload creates the view tree and then hands it to
 * bind. bind looks up each view by id and throws if any is absent, so an instance always holds
 * every field as non-null. The root must be a LinearLayout.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

public final class FragmentHomeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnOpenUsbManager;

  @NonNull
  public final LinearLayout connectionGuide;

  @NonNull
  public final TextView ivGoVip;

  @NonNull
  public final TextView recentTaskSummary;

  @NonNull
  public final TextView toggleGuide;

  private FragmentHomeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnOpenUsbManager, @NonNull LinearLayout connectionGuide,
      @NonNull TextView ivGoVip, @NonNull TextView recentTaskSummary,
      @NonNull TextView toggleGuide) {
    this.rootView = rootView;
    this.btnOpenUsbManager = btnOpenUsbManager;
    this.connectionGuide = connectionGuide;
    this.ivGoVip = ivGoVip;
    this.recentTaskSummary = recentTaskSummary;
    this.toggleGuide = toggleGuide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no parent to be resolved against, so the
    // root gets no parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent is used only to build the root's layout params.
    // Attaching is done by hand below, so a true attachToParent with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.fragment_home_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name
    int id;
    // Each lookup stores its id before the null check, so breaking out leaves id naming the first
    // missing view. Only when all five are found does the block return. For example, if
    // connectionGuide is absent, id is R.id.connectionGuide and the exception names that view.
    missingId: {
      id = R.id.btnOpenUsbManager;
      LinearLayout btnOpenUsbManager = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenUsbManager == null) {
        break missingId;
      }

      id = R.id.connectionGuide;
      LinearLayout connectionGuide = ViewBindings.findChildViewById(rootView, id);
      if (connectionGuide == null) {
        break missingId;
      }

      id = R.id.ivGoVip;
      TextView ivGoVip = ViewBindings.findChildViewById(rootView, id);
      if (ivGoVip == null) {
        break missingId;
      }

      id = R.id.recentTaskSummary;
      TextView recentTaskSummary = ViewBindings.findChildViewById(rootView, id);
      if (recentTaskSummary == null) {
        break missingId;
      }

      id = R.id.toggleGuide;
      TextView toggleGuide = ViewBindings.findChildViewById(rootView, id);
      if (toggleGuide == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentHomeLayoutBinding((LinearLayout) rootView, btnOpenUsbManager,
          connectionGuide, ivGoVip, recentTaskSummary, toggleGuide);
    }
    // getResourceName turns the numeric id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
