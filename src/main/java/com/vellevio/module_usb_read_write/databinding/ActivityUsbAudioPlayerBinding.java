/*
 * Binds the audio player screen's views to typed, final fields so callers can use them without
 * their own id lookups. A caller gets an instance from either inflate overload, which inflates the
 * layout and passes the new tree to bind, or calls bind directly on a tree it has already
 * inflated. bind resolves every required child before it calls the private constructor, so each
 * stored field has been checked non-null or is the root itself. If a view is missing, bind throws
 * a NullPointerException that names its id. Beyond these references the object holds no state, and
 * it may be kept for as long as the view tree lives.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.vellevio.module_usb_read_write.R;

public final class ActivityUsbAudioPlayerBinding implements ViewBinding {
  /**
   * The layout's top-level view; it is the same object as audioRoot and is what getRoot hands
   * back.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView audioDetails;

  @NonNull
  public final TextView audioDuration;

  @NonNull
  public final TextView audioElapsed;

  @NonNull
  public final MaterialButton audioExternal;

  @NonNull
  public final ProgressBar audioLoading;

  @NonNull
  public final TextView audioName;

  @NonNull
  public final MaterialButton audioNext;

  @NonNull
  public final MaterialButton audioPlayPause;

  @NonNull
  public final MaterialButton audioPlaylist;

  @NonNull
  public final MaterialButton audioPrevious;

  @NonNull
  public final MaterialButton audioRepeat;

  @NonNull
  public final MaterialButton audioRetry;

  /**
   * bind fills this by casting the root view rather than by an id lookup, so it is identical to
   * rootView.
   */
  @NonNull
  public final LinearLayout audioRoot;

  @NonNull
  public final SeekBar audioSeek;

  @NonNull
  public final TextView audioStatus;

  @NonNull
  public final MaterialToolbar audioToolbar;

  /**
   * Private, so bind is the only path in; every argument has already passed bind's null checks.
   */
  private ActivityUsbAudioPlayerBinding(@NonNull LinearLayout rootView, @NonNull TextView audioDetails,
      @NonNull TextView audioDuration, @NonNull TextView audioElapsed,
      @NonNull MaterialButton audioExternal, @NonNull ProgressBar audioLoading,
      @NonNull TextView audioName, @NonNull MaterialButton audioNext,
      @NonNull MaterialButton audioPlayPause, @NonNull MaterialButton audioPlaylist,
      @NonNull MaterialButton audioPrevious, @NonNull MaterialButton audioRepeat,
      @NonNull MaterialButton audioRetry, @NonNull LinearLayout audioRoot,
      @NonNull SeekBar audioSeek, @NonNull TextView audioStatus,
      @NonNull MaterialToolbar audioToolbar) {
    this.rootView = rootView;
    this.audioDetails = audioDetails;
    this.audioDuration = audioDuration;
    this.audioElapsed = audioElapsed;
    this.audioExternal = audioExternal;
    this.audioLoading = audioLoading;
    this.audioName = audioName;
    this.audioNext = audioNext;
    this.audioPlayPause = audioPlayPause;
    this.audioPlaylist = audioPlaylist;
    this.audioPrevious = audioPrevious;
    this.audioRepeat = audioRepeat;
    this.audioRetry = audioRetry;
    this.audioRoot = audioRoot;
    this.audioSeek = audioSeek;
    this.audioStatus = audioStatus;
    this.audioToolbar = audioToolbar;
  }

  /**
   * Returns the LinearLayout that bind cast from the inflated root, the same instance as
   * audioRoot.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes have no container to resolve against, and
   * nothing is attached.
   */
  @NonNull
  public static ActivityUsbAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Lets a parent supply layout params for the root without forcing attachment; the result wraps
   * the layout's own root, never the parent.
   */
  @NonNull
  public static ActivityUsbAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here because with true the inflater would return the parent, and bind
    // would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_usb_audio_player, parent, false);
    // attachToParent true needs a non-null parent; passing null with true fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in a fixed order and stops at the first one that is absent, so only that one
   * is reported even when several are missing.
   */
  @NonNull
  public static ActivityUsbAudioPlayerBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.audioDetails;
      // findChildViewById searches below the root's children, not the root itself, and gives null
      // when the id is absent or the root is not a ViewGroup.
      TextView audioDetails = ViewBindings.findChildViewById(rootView, id);
      if (audioDetails == null) {
        break missingId;
      }

      id = R.id.audioDuration;
      TextView audioDuration = ViewBindings.findChildViewById(rootView, id);
      if (audioDuration == null) {
        break missingId;
      }

      id = R.id.audioElapsed;
      TextView audioElapsed = ViewBindings.findChildViewById(rootView, id);
      if (audioElapsed == null) {
        break missingId;
      }

      id = R.id.audioExternal;
      MaterialButton audioExternal = ViewBindings.findChildViewById(rootView, id);
      if (audioExternal == null) {
        break missingId;
      }

      id = R.id.audioLoading;
      ProgressBar audioLoading = ViewBindings.findChildViewById(rootView, id);
      if (audioLoading == null) {
        break missingId;
      }

      id = R.id.audioName;
      TextView audioName = ViewBindings.findChildViewById(rootView, id);
      if (audioName == null) {
        break missingId;
      }

      id = R.id.audioNext;
      MaterialButton audioNext = ViewBindings.findChildViewById(rootView, id);
      if (audioNext == null) {
        break missingId;
      }

      id = R.id.audioPlayPause;
      MaterialButton audioPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayPause == null) {
        break missingId;
      }

      id = R.id.audioPlaylist;
      MaterialButton audioPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (audioPlaylist == null) {
        break missingId;
      }

      id = R.id.audioPrevious;
      MaterialButton audioPrevious = ViewBindings.findChildViewById(rootView, id);
      if (audioPrevious == null) {
        break missingId;
      }

      id = R.id.audioRepeat;
      MaterialButton audioRepeat = ViewBindings.findChildViewById(rootView, id);
      if (audioRepeat == null) {
        break missingId;
      }

      id = R.id.audioRetry;
      MaterialButton audioRetry = ViewBindings.findChildViewById(rootView, id);
      if (audioRetry == null) {
        break missingId;
      }

      // Cast from the root rather than looked up; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout audioRoot = (LinearLayout) rootView;

      id = R.id.audioSeek;
      SeekBar audioSeek = ViewBindings.findChildViewById(rootView, id);
      if (audioSeek == null) {
        break missingId;
      }

      id = R.id.audioStatus;
      TextView audioStatus = ViewBindings.findChildViewById(rootView, id);
      if (audioStatus == null) {
        break missingId;
      }

      id = R.id.audioToolbar;
      MaterialToolbar audioToolbar = ViewBindings.findChildViewById(rootView, id);
      if (audioToolbar == null) {
        break missingId;
      }

      // Reached only after all lookups succeed; the root is cast again for the rootView field.
      return new ActivityUsbAudioPlayerBinding((LinearLayout) rootView, audioDetails, audioDuration,
          audioElapsed, audioExternal, audioLoading, audioName, audioNext, audioPlayPause,
          audioPlaylist, audioPrevious, audioRepeat, audioRetry, audioRoot, audioSeek, audioStatus,
          audioToolbar);
    }
    // Example: if audioSeek is absent, id still holds R.id.audioSeek, and getResourceName yields a
    // package:type/entry name ending in id/audioSeek.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here with an exception, rather than returning a binding with a null field, surfaces
    // a layout without a required view at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
