/*
 * Gives typed access to one item_card_share row: a LinearLayout root with three ImageViews and
 * four TextViews. inflate creates the row, optionally adds it to a parent, and always ends in
 * bind. bind collects the seven views or throws, naming the first one it cannot find.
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
 * Holds typed references to the views of item_card_share.
 */
public final class ItemCardShareBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, as the ViewBinding contract requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemDelete;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final ImageView itemQrcode;

  @NonNull
  public final TextView itemShareTime;

  @NonNull
  public final TextView itemSize;

  @NonNull
  public final TextView itemStatus;

  @NonNull
  public final TextView itemText;

  /**
   * Private constructor; bind calls it only after all seven views are found.
   */
  private ItemCardShareBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemDelete,
      @NonNull ImageView itemIcon, @NonNull ImageView itemQrcode, @NonNull TextView itemShareTime,
      @NonNull TextView itemSize, @NonNull TextView itemStatus, @NonNull TextView itemText) {
    this.rootView = rootView;
    this.itemDelete = itemDelete;
    this.itemIcon = itemIcon;
    this.itemQrcode = itemQrcode;
    this.itemShareTime = itemShareTime;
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
  public static ItemCardShareBinding inflate(@NonNull LayoutInflater inflater) {
    // The row comes back detached and parentless, so the caller must add it somewhere to display
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so that attaching happens in the branch below. That lets this
    // method always return the row's own root rather than the parent.
    View root = inflater.inflate(R.layout.item_card_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardShareBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup jumps past the return to the error code below, and id tells which view
    // failed.
    missingId: {
      id = R.id.item_delete;
      ImageView itemDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemDelete == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      // itemQrcode must be an ImageView in the layout; any other type fails when assigned.
      id = R.id.item_qrcode;
      ImageView itemQrcode = ViewBindings.findChildViewById(rootView, id);
      if (itemQrcode == null) {
        break missingId;
      }

      id = R.id.item_share_time;
      TextView itemShareTime = ViewBindings.findChildViewById(rootView, id);
      if (itemShareTime == null) {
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

      // Casting rootView requires the layout's root element to be a LinearLayout.
      return new ItemCardShareBinding((LinearLayout) rootView, itemDelete, itemIcon,
          itemQrcode, itemShareTime, itemSize, itemStatus, itemText);
    }
    // For a missing item_status, the message ends with com.dorrivan.ufile:id/item_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
