/*
 * Binds the filter_bar layout: a LinearLayout root holding thirteen image views (all, apk, audio,
 * close, excel, pdf, photo, ppt, rar, split, video, word and writing). It also exposes the root a
 * second time as toplayout. inflate builds the layout and passes its root to bind. bind looks up
 * the thirteen image views in a fixed order, takes toplayout from the root itself, and calls the
 * private constructor only when every image view is found. All fields are final, so a binding
 * keeps pointing at the same views for as long as it lives.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class FilterBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView all;

  @NonNull
  public final ImageView apk;

  @NonNull
  public final ImageView audio;

  /**
   * Unlike the close view in DialogSharePreBinding, this one must be an ImageView, or the lookup
   * assignment throws ClassCastException.
   */
  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView excel;

  @NonNull
  public final ImageView pdf;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final ImageView ppt;

  @NonNull
  public final ImageView rar;

  @NonNull
  public final ImageView split;

  /**
   * toplayout is the same object as rootView, so it and getRoot always return one view; it is not
   * a separate child.
   */
  @NonNull
  public final LinearLayout toplayout;

  @NonNull
  public final ImageView video;

  @NonNull
  public final ImageView word;

  @NonNull
  public final ImageView writing;

  private FilterBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView all,
      @NonNull ImageView apk, @NonNull ImageView audio, @NonNull ImageView close,
      @NonNull ImageView excel, @NonNull ImageView pdf, @NonNull ImageView photo,
      @NonNull ImageView ppt, @NonNull ImageView rar, @NonNull ImageView split,
      @NonNull LinearLayout toplayout, @NonNull ImageView video, @NonNull ImageView word,
      @NonNull ImageView writing) {
    this.rootView = rootView;
    this.all = all;
    this.apk = apk;
    this.audio = audio;
    this.close = close;
    this.excel = excel;
    this.pdf = pdf;
    this.photo = photo;
    this.ppt = ppt;
    this.rar = rar;
    this.split = split;
    this.toplayout = toplayout;
    this.video = video;
    this.word = word;
    this.writing = writing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the parent only contributes layout
    // parameters. If attachment is requested, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.filter_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterBarBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The checks run in this order, so with several image views missing, only the first in the
      // sequence is reported.
      id = R.id.all;
      ImageView all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.apk;
      ImageView apk = ViewBindings.findChildViewById(rootView, id);
      if (apk == null) {
        break missingId;
      }

      id = R.id.audio;
      ImageView audio = ViewBindings.findChildViewById(rootView, id);
      if (audio == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.excel;
      ImageView excel = ViewBindings.findChildViewById(rootView, id);
      if (excel == null) {
        break missingId;
      }

      id = R.id.pdf;
      ImageView pdf = ViewBindings.findChildViewById(rootView, id);
      if (pdf == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.ppt;
      ImageView ppt = ViewBindings.findChildViewById(rootView, id);
      if (ppt == null) {
        break missingId;
      }

      id = R.id.rar;
      ImageView rar = ViewBindings.findChildViewById(rootView, id);
      if (rar == null) {
        break missingId;
      }

      id = R.id.split;
      ImageView split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      // toplayout comes from casting the root, with no lookup, so it can never trigger the
      // missing-id branch. id still holds R.id.split here, but the next assignment replaces it
      // before any further break.
      LinearLayout toplayout = (LinearLayout) rootView;

      id = R.id.video;
      ImageView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.word;
      ImageView word = ViewBindings.findChildViewById(rootView, id);
      if (word == null) {
        break missingId;
      }

      id = R.id.writing;
      ImageView writing = ViewBindings.findChildViewById(rootView, id);
      if (writing == null) {
        break missingId;
      }

      // The root is cast twice, once for rootView and once earlier for toplayout, so both
      // arguments are the same LinearLayout.
      return new FilterBarBinding((LinearLayout) rootView, all, apk, audio, close, excel, pdf, photo,
          ppt, rar, split, toplayout, video, word, writing);
    }
    // id names the first failing lookup. For example, if every view through split is found but
    // video is missing, id is R.id.video and the exception message names video.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
