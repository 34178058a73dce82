/*
 * Binds the sort popup: a CardView root holding a layout_group LinearLayout, four LinearLayout
 * options (modify time, name, size, type) and four TextViews. inflate builds the tree and hands it
 * to bind. bind resolves all nine children by ID before the private constructor runs, so a
 * returned binding has no null field. Callers either inflate a fresh popup or bind a tree they
 * already have.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class PopupOrderByBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * bind only checks that this view exists somewhere below the root, not that the four option rows
   * sit inside it.
   */
  @NonNull
  public final LinearLayout layoutGroup;

  /**
   * Its ID is order_by_modify_time, while the matching text field is tvOrderbyTime with ID
   * tv_orderby_time; the two names differ.
   */
  @NonNull
  public final LinearLayout orderByModifyTime;

  @NonNull
  public final LinearLayout orderByName;

  @NonNull
  public final LinearLayout orderBySize;

  @NonNull
  public final LinearLayout orderByType;

  /**
   * The TextView fields are spelled "Orderby" and the LinearLayout fields "OrderBy"; the pairing
   * follows the ID suffixes name, size, time and type.
   */
  @NonNull
  public final TextView tvOrderbyName;

  @NonNull
  public final TextView tvOrderbySize;

  @NonNull
  public final TextView tvOrderbyTime;

  @NonNull
  public final TextView tvOrderbyType;

  /**
   * Arguments follow the lookup order in bind: the group, the four options, then the four
   * TextViews.
   */
  private PopupOrderByBinding(@NonNull CardView rootView, @NonNull LinearLayout layoutGroup,
      @NonNull LinearLayout orderByModifyTime, @NonNull LinearLayout orderByName,
      @NonNull LinearLayout orderBySize, @NonNull LinearLayout orderByType,
      @NonNull TextView tvOrderbyName, @NonNull TextView tvOrderbySize,
      @NonNull TextView tvOrderbyTime, @NonNull TextView tvOrderbyType) {
    this.rootView = rootView;
    this.layoutGroup = layoutGroup;
    this.orderByModifyTime = orderByModifyTime;
    this.orderByName = orderByName;
    this.orderBySize = orderBySize;
    this.orderByType = orderByType;
    this.tvOrderbyName = tvOrderbyName;
    this.tvOrderbySize = tvOrderbySize;
    this.tvOrderbyTime = tvOrderbyTime;
    this.tvOrderbyType = tvOrderbyType;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupOrderByBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes are not turned into LayoutParams; use the
    // three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupOrderByBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated CardView itself, which bind needs
    // as its root.
    View root = inflater.inflate(R.layout.popup_order_by, parent, false);
    // A true flag needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupOrderByBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Checks stop at the first failure in the order shown, so a tree missing both order_by_size
    // and tv_orderby_size is reported only for order_by_size.
    missingId: {
      id = R.id.layout_group;
      // findChildViewById searches below the root, so the CardView's own ID never counts as a
      // match.
      LinearLayout layoutGroup = ViewBindings.findChildViewById(rootView, id);
      if (layoutGroup == null) {
        break missingId;
      }

      id = R.id.order_by_modify_time;
      LinearLayout orderByModifyTime = ViewBindings.findChildViewById(rootView, id);
      if (orderByModifyTime == null) {
        break missingId;
      }

      id = R.id.order_by_name;
      LinearLayout orderByName = ViewBindings.findChildViewById(rootView, id);
      if (orderByName == null) {
        break missingId;
      }

      id = R.id.order_by_size;
      LinearLayout orderBySize = ViewBindings.findChildViewById(rootView, id);
      if (orderBySize == null) {
        break missingId;
      }

      id = R.id.order_by_type;
      LinearLayout orderByType = ViewBindings.findChildViewById(rootView, id);
      if (orderByType == null) {
        break missingId;
      }

      // The TextView lookups begin only after the group and all four option rows are found.
      id = R.id.tv_orderby_name;
      TextView tvOrderbyName = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderbyName == null) {
        break missingId;
      }

      id = R.id.tv_orderby_size;
      TextView tvOrderbySize = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderbySize == null) {
        break missingId;
      }

      id = R.id.tv_orderby_time;
      TextView tvOrderbyTime = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderbyTime == null) {
        break missingId;
      }

      id = R.id.tv_orderby_type;
      TextView tvOrderbyType = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderbyType == null) {
        break missingId;
      }

      // The root is cast only after all nine children are found; a root that is not a CardView
      // throws ClassCastException rather than the missing-view error.
      return new PopupOrderByBinding((CardView) rootView, layoutGroup, orderByModifyTime,
          orderByName, orderBySize, orderByType, tvOrderbyName, tvOrderbySize, tvOrderbyTime,
          tvOrderbyType);
    }
    // Reached only by a break, so id still names the lookup that failed; getResourceName expands
    // it to the full "package:id/name" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
