/*
 * Binds the item_card_cloud layout, a LinearLayout, to typed fields for an item's icon, name text,
 * size, modification time, status and two action images. inflate creates the views and delegates
 * to bind, and bind can also wrap an existing row view. That lets callers reuse one view tree per
 * item. bind finds the seven children in a fixed order and either returns a fully populated
 * binding or throws naming the first id it could not find.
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

public final class ItemCardCloudBinding implements ViewBinding {
  /**
   * Kept private and reachable through getRoot, which returns it with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemDelete;

  @NonNull
  public final ImageView itemDownload;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemModifyTime;

  @NonNull
  public final TextView itemSize;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final TextView itemText;

  /**
   * Private so the only way in is bind, which guarantees each argument is a found, non-null view.
   */
  private ItemCardCloudBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemDelete,
      @NonNull ImageView itemDownload, @NonNull ImageView itemIcon,
      @NonNull TextView itemModifyTime, @NonNull TextView itemSize, @NonNull TextView itemStatus,
      @NonNull TextView itemText) {
    this.rootView = rootView;
    this.itemDelete = itemDelete;
    this.itemDownload = itemDownload;
    this.itemIcon = itemIcon;
    this.itemModifyTime = itemModifyTime;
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
  public static ItemCardCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is applied by hand after inflation, so the parent lends layout params either
   * way. A true flag with a null parent fails at addView.
   */
  @NonNull
  public static ItemCardCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_card_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardCloudBinding bind(@NonNull View rootView) {
    // Left holding the last id tried, which is the missing one when control breaks out of the
    // block.
    int id;
    missingId: {
      id = R.id.item_delete;
      // A null here means no descendant of the root carries item_delete, and bind skips the
      // remaining lookups.
      ImageView itemDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemDelete == null) {
        break missingId;
      }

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

      id = R.id.item_modify_time;
      TextView itemModifyTime = ViewBindings.findChildViewById(rootView, id);
      if (itemModifyTime == null) {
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

      // The root is cast only here, after all seven children were found; a non-LinearLayout root
      // fails with ClassCastException.
      return new ItemCardCloudBinding((LinearLayout) rootView, itemDelete, itemDownload, itemIcon,
          itemModifyTime, itemSize, itemStatus, itemText);
    }
    // Example: with every view present except item_status, the loop breaks at that lookup and the
    // message ends with item_status's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
