/*
 * Turns an item_card_yandex layout into one object with direct fields for its seven children. Both
 * inflate overloads lead into bind. bind searches for item_create_time, item_delete,
 * item_download, item_icon, item_size, item_status and item_text in that order, and throws on the
 * first absent one, so a partial binding is never returned.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

/**
 * Holds typed references to the views of item_card_yandex.
 */
public final class ItemCardYandexBinding implements ViewBinding {
  /**
   * The root is reachable only through getRoot, which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemCreateTime;

  @NonNull
  public final ImageView itemDelete;

  @NonNull
  public final ImageView itemDownload;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemSize;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final TextView itemText;

  private ItemCardYandexBinding(@NonNull LinearLayout rootView, @NonNull TextView itemCreateTime,
      @NonNull ImageView itemDelete, @NonNull ImageView itemDownload, @NonNull ImageView itemIcon,
      @NonNull TextView itemSize, @NonNull TextView itemStatus, @NonNull TextView itemText) {
    this.rootView = rootView;
    this.itemCreateTime = itemCreateTime;
    this.itemDelete = itemDelete;
    this.itemDownload = itemDownload;
    this.itemIcon = itemIcon;
    this.itemSize = itemSize;
    this.itemStatus = itemStatus;
    this.itemText = itemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardYandexBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation: the row is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardYandexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates a new root without attaching it. The caller's attachToParent then decides whether
    // it is added, and a null parent with true throws.
    View root = inflater.inflate(R.layout.item_card_yandex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardYandexBinding bind(@NonNull View rootView) {
    int id;
    // The block label doubles as an exit: break skips construction and carries the last assigned
    // id out.
    missingId: {
      id = R.id.item_create_time;
      TextView itemCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (itemCreateTime == null) {
        break missingId;
      }

      id = R.id.item_delete;
      ImageView itemDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemDelete == null) {
        break missingId;
      }

      // Order matters only for the error: if item_download and item_icon are both absent,
      // item_download is reported.
      id = R.id.item_download;
      ImageView itemDownload = ViewBindings.findChildViewById(rootView, id);
      if (itemDownload == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_size;
      TextView itemSize = ViewBindings.findChildViewById(rootView, id);
      if (itemSize == null) {
        break missingId;
      }

      id = R.id.item_status;
      TextView itemStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemStatus == null) {
        break missingId;
      }

      id = R.id.item_text;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      // The cast holds only when the inflated root is a LinearLayout.
      return new ItemCardYandexBinding((LinearLayout) rootView, itemCreateTime, itemDelete,
          itemDownload, itemIcon, itemSize, itemStatus, itemText);
    }
    // getResourceName gives a package:type/entry string for the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException with the missing view's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
