/*
 * Holds typed references to the views of the filter_bar_picker layout, so callers reach its image
 * buttons without their own findViewById calls. A caller gets an instance from inflate, which
 * builds the layout and hands the new root to bind, or from bind directly on a view tree that
 * already exists. bind resolves every child by id in a fixed order and either returns a binding
 * with all fields filled or throws. As a result, no field of a constructed binding is null. The
 * root LinearLayout is exposed twice, through getRoot and through the toplayout field.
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

public final class FilterBarPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView all;

  @NonNull
  public final ImageView apk;

  @NonNull
  public final ImageView audio;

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
   * Not looked up by id: bind fills it with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout toplayout;

  @NonNull
  public final ImageView video;

  @NonNull
  public final ImageView word;

  @NonNull
  public final ImageView writing;

  /**
   * Private so instances come only from bind, after every view has been found; all fields are
   * final and are set once here.
   */
  private FilterBarPickerBinding(@NonNull LinearLayout rootView, @NonNull ImageView all,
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

  /**
   * Without a parent the root's layout params are resolved with no container to size against, and
   * the view is left unattached.
   */
  @NonNull
  public static FilterBarPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent with attach set to false lets the inflater give the root layout params
   * suited to that parent. The root is then added by hand only when attachToParent is set. A true
   * flag with a null parent fails at addView.
   */
  @NonNull
  public static FilterBarPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filter_bar_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterBarPickerBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was not found.
    int id;
    // Any failed lookup breaks out of this labeled block straight to the error path below. The
    // String declared after the block may reuse the label's name because labels live in their own
    // namespace.
    missingId: {
      id = R.id.all;
      // findChildViewById searches the root's descendants and returns null when none has this id.
      // Its result type follows the variable, so a view of another class under this id fails with
      // ClassCastException rather than taking the missing-id path.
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

      // The root is taken as is because the id lookups only cover descendants; a root that is not
      // a LinearLayout fails with ClassCastException here.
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

      return new FilterBarPickerBinding((LinearLayout) rootView, all, apk, audio, close, excel, pdf,
          photo, ppt, rar, split, toplayout, video, word, writing);
    }
    // Example: if all, apk, audio, close and excel are found but pdf is not, id still equals
    // R.id.pdf. The message then ends with that id's full resource name in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
