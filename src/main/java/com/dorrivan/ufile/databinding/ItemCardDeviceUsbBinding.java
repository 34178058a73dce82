/*
 * Binds the item_card_device_usb layout, a FrameLayout root, to a content container, an icon and a
 * name label. These are the same three field names the plain device card exposes, but they come
 * from a separate layout. inflate creates the views and calls bind, and bind can also wrap a view
 * built elsewhere. It returns only when all three ids are found, and otherwise throws with the
 * missing id's name.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class ItemCardDeviceUsbBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  /**
   * Private so callers go through bind, which checks each child before construction.
   */
  private ItemCardDeviceUsbBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout content,
      @NonNull ImageView icon, @NonNull TextView name) {
    this.rootView = rootView;
    this.content = content;
    this.icon = icon;
    this.name = name;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardDeviceUsbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added by hand after inflating, which fails if parent
   * is null.
   */
  @NonNull
  public static ItemCardDeviceUsbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_card_device_usb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardDeviceUsbBinding bind(@NonNull View rootView) {
    // Keeps the id under lookup so a failed search can be reported by name.
    int id;
    missingId: {
      id = R.id.content;
      // findChildViewById searches below the root; a null result here skips icon and name and goes
      // straight to the exception.
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Casts the root to FrameLayout only after all three children were found.
      return new ItemCardDeviceUsbBinding((FrameLayout) rootView, content, icon, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
