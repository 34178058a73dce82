/*
 * Binds the dialog_share_pre layout: a CardView root holding a share button, a close view, a
 * RadioGroup rgShareTime with two radio buttons rb3 and rb7, and text views for file name, file
 * size, limit and title. inflate builds the layout and passes its root to bind. bind looks up the
 * nine children in a fixed order and reaches the private constructor only when all are present.
 * Callers read these final fields to fill in and react to the dialog.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class DialogSharePreBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btShare;

  /**
   * close is typed as plain View, so any widget type with the close id satisfies this binding.
   * FilterBarBinding, by contrast, requires its close to be an ImageView.
   */
  @NonNull
  public final View close;

  @NonNull
  public final RadioButton rb3;

  @NonNull
  public final RadioButton rb7;

  /**
   * The group and its buttons are looked up separately; nothing here checks that rb3 and rb7 are
   * inside rgShareTime.
   */
  @NonNull
  public final RadioGroup rgShareTime;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvLimit;

  @NonNull
  public final TextView tvShareTitle;

  private DialogSharePreBinding(@NonNull CardView rootView, @NonNull TextView btShare,
      @NonNull View close, @NonNull RadioButton rb3, @NonNull RadioButton rb7,
      @NonNull RadioGroup rgShareTime, @NonNull TextView tvFileName, @NonNull TextView tvFileSize,
      @NonNull TextView tvLimit, @NonNull TextView tvShareTitle) {
    this.rootView = rootView;
    this.btShare = btShare;
    this.close = close;
    this.rb3 = rb3;
    this.rb7 = rb7;
    this.rgShareTime = rgShareTime;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvLimit = tvLimit;
    this.tvShareTitle = tvShareTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSharePreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharePreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout parameters; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_share_pre, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharePreBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bt_share;
      TextView btShare = ViewBindings.findChildViewById(rootView, id);
      if (btShare == null) {
        break missingId;
      }

      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // Each lookup overwrites id before the null check, which is what lets the error path name
      // the failing view.
      id = R.id.rb_3;
      RadioButton rb3 = ViewBindings.findChildViewById(rootView, id);
      if (rb3 == null) {
        break missingId;
      }

      id = R.id.rb_7;
      RadioButton rb7 = ViewBindings.findChildViewById(rootView, id);
      if (rb7 == null) {
        break missingId;
      }

      id = R.id.rg_share_time;
      RadioGroup rgShareTime = ViewBindings.findChildViewById(rootView, id);
      if (rgShareTime == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_file_size;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tv_limit;
      TextView tvLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvLimit == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; another type throws ClassCastException
      // here, not the missing-view exception.
      return new DialogSharePreBinding((CardView) rootView, btShare, close, rb3, rb7, rgShareTime,
          tvFileName, tvFileSize, tvLimit, tvShareTitle);
    }
    // If the first five lookups succeed but tv_file_name is missing, id is R.id.tv_file_name and
    // that name appears in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
