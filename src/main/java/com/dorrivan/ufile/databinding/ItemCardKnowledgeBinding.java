/*
 * Binds the item_card_knowledge row. inflate builds the layout and passes its root to bind, which
 * looks up five child views by id and returns them with the LinearLayout root. A missing view
 * stops binding with a NullPointerException naming its id.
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
 * Holds typed references to the views of item_card_knowledge.
 */
public final class ItemCardKnowledgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemDelete;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemModifyTime;

  @NonNull
  public final TextView itemSize;

  @NonNull
  public final TextView itemText;

  private ItemCardKnowledgeBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemDelete,
      @NonNull ImageView itemIcon, @NonNull TextView itemModifyTime, @NonNull TextView itemSize,
      @NonNull TextView itemText) {
    this.rootView = rootView;
    this.itemDelete = itemDelete;
    this.itemIcon = itemIcon;
    this.itemModifyTime = itemModifyTime;
    this.itemSize = itemSize;
    this.itemText = itemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardKnowledgeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so layout_ attributes on the XML root are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardKnowledgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This always inflates with attach false and adds the view afterwards. When attachToParent is
    // true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.item_card_knowledge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardKnowledgeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so break missingId leaves with the id of the first
    // view not found; later ids are never checked.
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

      id = R.id.item_text;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      // The root view must be a LinearLayout; any other type fails this cast.
      return new ItemCardKnowledgeBinding((LinearLayout) rootView, itemDelete, itemIcon,
          itemModifyTime, itemSize, itemText);
    }
    // getResourceName gives the full name, e.g. com.dorrivan.ufile:id/item_size, so the message
    // shows which child was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
