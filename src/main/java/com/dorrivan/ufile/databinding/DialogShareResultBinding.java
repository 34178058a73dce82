/*
 * Binds the dialog_share_result layout: a CardView root holding the image view ivQr and the text
 * views tvCode and tvShareCodeTitle. Both inflate paths end in bind, which checks all three
 * children before it builds the object. The fields are final and never null once constructed.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class DialogShareResultBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvShareCodeTitle;

  private DialogShareResultBinding(@NonNull CardView rootView, @NonNull ImageView ivQr,
      @NonNull TextView tvCode, @NonNull TextView tvShareCodeTitle) {
    this.rootView = rootView;
    this.ivQr = ivQr;
    this.tvCode = tvCode;
    this.tvShareCodeTitle = tvShareCodeTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters but is not attached during inflation; attaching
    // happens only through addView when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_share_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareResultBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // iv_qr and tv_code are shared with DialogShareImportBinding. Lookups stay under this
      // rootView, so the two dialogs do not pick up each other's views.
      id = R.id.iv_qr;
      ImageView ivQr = ViewBindings.findChildViewById(rootView, id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_share_code_title;
      TextView tvShareCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareCodeTitle == null) {
        break missingId;
      }

      // The root must be a CardView for this cast.
      return new DialogShareResultBinding((CardView) rootView, ivQr, tvCode, tvShareCodeTitle);
    }
    // For example, a layout lacking tv_share_code_title passes the first two checks, and the
    // exception names tv_share_code_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
