/*
 * Binds one item_card_local_g entry: a LinearLayout root with a FrameLayout, three ImageViews and
 * a TextView. inflate hands the new root to bind, which finds the five children by id in the order
 * item_bg, item_check, item_icon, item_isvideo, item_text.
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

/**
 * Holds typed references to the views of item_card_local_g.
 */
public final class ItemCardLocalGBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view with id item_bg must be a FrameLayout, since the lookup result is assigned to this
   * type without a check.
   */
  @NonNull
  public final FrameLayout itemBg;

  @NonNull
  public final ImageView itemCheck;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final ImageView itemIsvideo;

  @NonNull
  public final TextView itemText;

  private ItemCardLocalGBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout itemBg,
      @NonNull ImageView itemCheck, @NonNull ImageView itemIcon, @NonNull ImageView itemIsvideo,
      @NonNull TextView itemText) {
    this.rootView = rootView;
    this.itemBg = itemBg;
    this.itemCheck = itemCheck;
    this.itemIcon = itemIcon;
    this.itemIsvideo = itemIsvideo;
    this.itemText = itemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardLocalGBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a row with no parent that is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardLocalGBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps inflate from attaching, so the attachToParent branch below is the only
    // place the row joins parent.
    View root = inflater.inflate(R.layout.item_card_local_g, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardLocalGBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, a null lookup breaks out with id still holding the missing view's id
    // and skips the constructor call.
    missingId: {
      id = R.id.item_bg;
      FrameLayout itemBg = ViewBindings.findChildViewById(rootView, id);
      if (itemBg == null) {
        break missingId;
      }

      id = R.id.item_check;
      ImageView itemCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemCheck == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_isvideo;
      ImageView itemIsvideo = ViewBindings.findChildViewById(rootView, id);
      if (itemIsvideo == null) {
        break missingId;
      }

      id = R.id.item_text;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view.
      return new ItemCardLocalGBinding((LinearLayout) rootView, itemBg, itemCheck, itemIcon,
          itemIsvideo, itemText);
    }
    // Resolves the numeric id to its name for the message, e.g. com.dorrivan.ufile:id/item_check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
