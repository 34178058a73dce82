/*
 * Binds the dialog_share_import layout: a CardView root holding the image view ivQr and the text
 * views tvCode, tvNetErr and tvUrl. Both inflate overloads create the view and pass it to bind.
 * bind checks all four children before calling the private constructor, so each public field is
 * non-null. The ids iv_qr and tv_code also appear in DialogShareResultBinding, but each binding
 * searches only under its own root.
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

public final class DialogShareImportBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvNetErr;

  @NonNull
  public final TextView tvUrl;

  private DialogShareImportBinding(@NonNull CardView rootView, @NonNull ImageView ivQr,
      @NonNull TextView tvCode, @NonNull TextView tvNetErr, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.ivQr = ivQr;
    this.tvCode = tvCode;
    this.tvNetErr = tvNetErr;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters during inflation; attachment is a separate addView,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_share_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareImportBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_qr;
      // The search is limited to the views under rootView, so an iv_qr in another dialog on screen
      // is never picked up here.
      ImageView ivQr = ViewBindings.findChildViewById(rootView, id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_net_err;
      TextView tvNetErr = ViewBindings.findChildViewById(rootView, id);
      if (tvNetErr == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      // The cast requires a CardView root.
      return new DialogShareImportBinding((CardView) rootView, ivQr, tvCode, tvNetErr, tvUrl);
    }
    // If tv_net_err is missing after iv_qr and tv_code were found, id holds R.id.tv_net_err and
    // the exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
