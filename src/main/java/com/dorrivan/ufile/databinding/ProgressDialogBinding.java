/*
 * Binds the progress dialog card: a CardView root holding a cancel ImageView, a ProgressBar and
 * three TextViews for the file name, the progress and the task title. inflate builds the tree and
 * passes it to bind, which finds all five children before calling the private constructor.
 * R.id.progress_bar is the same constant LayoutWebBinding uses; each lookup is limited to the tree
 * passed in.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class ProgressDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvFilename;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTaskTitle;

  /**
   * Arguments follow the lookup order in bind: the button, the bar, then the three TextViews.
   */
  private ProgressDialogBinding(@NonNull CardView rootView, @NonNull ImageView btnCancel,
      @NonNull ProgressBar progressBar, @NonNull TextView tvFilename,
      @NonNull TextView tvProgress, @NonNull TextView tvTaskTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.progressBar = progressBar;
    this.tvFilename = tvFilename;
    this.tvProgress = tvProgress;
    this.tvTaskTitle = tvTaskTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the inflated CardView, not the parent.
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    // A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Order is btn_cancel, progress_bar, tv_filename, tv_progress, tv_task_title; with both
    // progress_bar and tv_task_title absent, only progress_bar is reported.
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById searches below the root, so the root's own ID never satisfies a lookup.
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_filename;
      TextView tvFilename = ViewBindings.findChildViewById(rootView, id);
      if (tvFilename == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_task_title;
      TextView tvTaskTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      // The root is cast only after all five children are found; a non-CardView root throws
      // ClassCastException here.
      return new ProgressDialogBinding((CardView) rootView, btnCancel, progressBar, tvFilename,
          tvProgress, tvTaskTitle);
    }
    // id still holds the failing lookup, and getResourceName turns it into the full
    // "package:id/name" used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
