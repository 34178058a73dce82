/*
 * Binds item_sub_path rows, a LinearLayout with two TextViews, cursor and tvName. inflate makes
 * the layout, and bind finds both by id or throws, naming the first missing one.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

/**
 * Holds typed references to the views of item_sub_path.
 */
public final class ItemSubPathBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cursor;

  @NonNull
  public final TextView tvName;

  private ItemSubPathBinding(@NonNull LinearLayout rootView, @NonNull TextView cursor, @NonNull
      TextView tvName) {
    this.rootView = rootView;
    this.cursor = cursor;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubPathBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so root layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubPathBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false, so inflate returns the root rather than parent.
    View root = inflater.inflate(R.layout.item_sub_path, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubPathBinding bind(@NonNull View rootView) {
    int id;
    // cursor is looked up before tv_name, so if both are missing the error names cursor.
    missingId: {
      id = R.id.cursor;
      TextView cursor = ViewBindings.findChildViewById(rootView, id);
      if (cursor == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root must be a LinearLayout.
      return new ItemSubPathBinding((LinearLayout) rootView, cursor, tvName);
    }
    // Example message tail: com.dorrivan.ufile:id/tv_name when only tvName is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
