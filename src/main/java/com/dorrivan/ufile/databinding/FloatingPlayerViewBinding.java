/*
 * Binds the floating_player_view layout, a ConstraintLayout, to typed fields for its texture
 * surface, playback controls, time labels, progress and volume bars, and two popups. inflate
 * builds the layout and passes its root to bind, while bind can also be called on a tree built
 * elsewhere. bind looks up 21 child ids one after another and stops at the first one absent. It
 * then throws with that id's resource name, so a returned binding always has every view present.
 * The fields are final and public, while the root stays private behind getRoot.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;
import com.dorrivan.ufile.dialog.VerticalSeekBar;

public final class FloatingPlayerViewBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the view it is given to that class when it builds
   * the binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView audioIc;

  @NonNull
  public final TextView audioTitle;

  /**
   * Declared as plain View, so whatever view class carries control_bg in the layout is accepted
   * without a cast failure.
   */
  @NonNull
  public final View controlBg;

  @NonNull
  public final ConstraintLayout controlBottomBar;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final ImageView forward5s;

  @NonNull
  public final ImageView playPauseButton;

  @NonNull
  public final TextView playbackSpeed;

  @NonNull
  public final SeekBar progressBar;

  /**
   * The ratio fields are five separate TextViews, each found by its own id; bind treats them like
   * any other required child, so losing one from the layout breaks binding as a whole.
   */
  @NonNull
  public final TextView ratioN5;

  @NonNull
  public final TextView ratioP1;

  @NonNull
  public final TextView ratioP12;

  @NonNull
  public final TextView ratioP15;

  @NonNull
  public final TextView ratioP20;

  @NonNull
  public final LinearLayout ratioPopup;

  @NonNull
  public final ImageView rewind5s;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final ImageView volume;

  /**
   * Typed with the project's VerticalSeekBar class, so the view under volume_control must be that
   * class or a subclass of it.
   */
  @NonNull
  public final VerticalSeekBar volumeControl;

  @NonNull
  public final FrameLayout volumePopup;

  /**
   * Private so a binding exists only once bind has found all 21 children; every field is assigned
   * here exactly once.
   */
  private FloatingPlayerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView audioIc, @NonNull TextView audioTitle, @NonNull View controlBg,
      @NonNull ConstraintLayout controlBottomBar, @NonNull TextView currentTime,
      @NonNull ImageView forward5s, @NonNull ImageView playPauseButton,
      @NonNull TextView playbackSpeed, @NonNull SeekBar progressBar, @NonNull TextView ratioN5,
      @NonNull TextView ratioP1, @NonNull TextView ratioP12, @NonNull TextView ratioP15,
      @NonNull TextView ratioP20, @NonNull LinearLayout ratioPopup, @NonNull ImageView rewind5s,
      @NonNull TextureView textureView, @NonNull TextView totalTime, @NonNull ImageView volume,
      @NonNull VerticalSeekBar volumeControl, @NonNull FrameLayout volumePopup) {
    this.rootView = rootView;
    this.audioIc = audioIc;
    this.audioTitle = audioTitle;
    this.controlBg = controlBg;
    this.controlBottomBar = controlBottomBar;
    this.currentTime = currentTime;
    this.forward5s = forward5s;
    this.playPauseButton = playPauseButton;
    this.playbackSpeed = playbackSpeed;
    this.progressBar = progressBar;
    this.ratioN5 = ratioN5;
    this.ratioP1 = ratioP1;
    this.ratioP12 = ratioP12;
    this.ratioP15 = ratioP15;
    this.ratioP20 = ratioP20;
    this.ratioPopup = ratioPopup;
    this.rewind5s = rewind5s;
    this.textureView = textureView;
    this.totalTime = totalTime;
    this.volume = volume;
    this.volumeControl = volumeControl;
    this.volumePopup = volumePopup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the caller must add getRoot to a container itself
    // before the views are shown.
    return inflate(inflater, null, false);
  }

  /**
   * The parent only guides layout params during inflation, because the inflater is told not to
   * attach. When attachToParent is true the root is added with addView afterwards, which requires
   * a non-null parent.
   */
  @NonNull
  public static FloatingPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingPlayerViewBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so when a lookup breaks out it holds exactly the id that
    // failed.
    int id;
    // The checks run in this order, and only the first missing view is reported; a layout lacking
    // both volume and texture_view reports texture_view, since it is checked earlier.
    missingId: {
      id = R.id.audio_ic;
      // findChildViewById returns null when no descendant has the id. The generic result is cast
      // to the declared type, so a wrong view class under a right id throws ClassCastException
      // instead of the missing-view error.
      ImageView audioIc = ViewBindings.findChildViewById(rootView, id);
      if (audioIc == null) {
        break missingId;
      }

      id = R.id.audio_title;
      TextView audioTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioTitle == null) {
        break missingId;
      }

      id = R.id.control_bg;
      View controlBg = ViewBindings.findChildViewById(rootView, id);
      if (controlBg == null) {
        break missingId;
      }

      id = R.id.control_bottom_bar;
      ConstraintLayout controlBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBottomBar == null) {
        break missingId;
      }

      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.forward_5s;
      ImageView forward5s = ViewBindings.findChildViewById(rootView, id);
      if (forward5s == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.playback_speed;
      TextView playbackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeed == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.ratio_n5;
      TextView ratioN5 = ViewBindings.findChildViewById(rootView, id);
      if (ratioN5 == null) {
        break missingId;
      }

      id = R.id.ratio_p1;
      TextView ratioP1 = ViewBindings.findChildViewById(rootView, id);
      if (ratioP1 == null) {
        break missingId;
      }

      id = R.id.ratio_p12;
      TextView ratioP12 = ViewBindings.findChildViewById(rootView, id);
      if (ratioP12 == null) {
        break missingId;
      }

      id = R.id.ratio_p15;
      TextView ratioP15 = ViewBindings.findChildViewById(rootView, id);
      if (ratioP15 == null) {
        break missingId;
      }

      id = R.id.ratio_p20;
      TextView ratioP20 = ViewBindings.findChildViewById(rootView, id);
      if (ratioP20 == null) {
        break missingId;
      }

      id = R.id.ratio_popup;
      LinearLayout ratioPopup = ViewBindings.findChildViewById(rootView, id);
      if (ratioPopup == null) {
        break missingId;
      }

      id = R.id.rewind_5s;
      ImageView rewind5s = ViewBindings.findChildViewById(rootView, id);
      if (rewind5s == null) {
        break missingId;
      }

      id = R.id.texture_view;
      // The TextureView is required like the rest; binding fails here if the layout has no
      // texture_view.
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.volume;
      ImageView volume = ViewBindings.findChildViewById(rootView, id);
      if (volume == null) {
        break missingId;
      }

      id = R.id.volume_control;
      VerticalSeekBar volumeControl = ViewBindings.findChildViewById(rootView, id);
      if (volumeControl == null) {
        break missingId;
      }

      id = R.id.volume_popup;
      FrameLayout volumePopup = ViewBindings.findChildViewById(rootView, id);
      if (volumePopup == null) {
        break missingId;
      }

      // The cast of the root happens only after every child lookup succeeded, so a missing child
      // is reported before a wrong root class would be.
      return new FloatingPlayerViewBinding((ConstraintLayout) rootView, audioIc, audioTitle,
          controlBg, controlBottomBar, currentTime, forward5s, playPauseButton, playbackSpeed,
          progressBar, ratioN5, ratioP1, ratioP12, ratioP15, ratioP20, ratioPopup, rewind5s,
          textureView, totalTime, volume, volumeControl, volumePopup);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which makes the
    // exception name the missing view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
