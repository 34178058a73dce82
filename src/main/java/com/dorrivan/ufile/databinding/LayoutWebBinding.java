/*
 * Binds the web card layout. inflate builds the tree and passes it to bind, which finds the close
 * ImageView, the ProgressBar and the UWebView below the CardView root and keeps direct references
 * to them. Callers either inflate a fresh tree or call bind on a tree they already hold. No
 * binding is returned unless all three children are found.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;
import com.dorrivan.ufile.utils.UWebView;

public final class LayoutWebBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final UWebView webview;

  private LayoutWebBinding(@NonNull CardView rootView, @NonNull ImageView close,
      @NonNull ProgressBar progressBar, @NonNull UWebView webview) {
    this.rootView = rootView;
    this.close = close;
    this.progressBar = progressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated CardView itself, which bind needs
    // as its root.
    View root = inflater.inflate(R.layout.layout_web, parent, false);
    // Attaching needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.close;
      // findChildViewById searches the views below the root, so a match on the root's own ID does
      // not count.
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      UWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a CardView throws
      // ClassCastException here instead of the missing-view error.
      return new LayoutWebBinding((CardView) rootView, close, progressBar, webview);
    }
    // Reached only by a break, so id still holds the lookup that failed; getResourceName gives the
    // full "package:id/name" form, e.g. a tree without R.id.webview is reported by that full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
