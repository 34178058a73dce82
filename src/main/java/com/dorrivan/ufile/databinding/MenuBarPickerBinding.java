/*
 * Binds the picker menu bar: a LinearLayout root with three LinearLayout items (cancel, confirm,
 * select all) and four TextViews, one of them a status text. inflate builds the tree and passes it
 * to bind, which resolves all seven children before calling the private constructor. tv_back,
 * tv_copy and tv_selectall use the same R.id constants as MenuBarBinding. Lookups are limited to
 * the tree passed to bind, so the shared constants match only within that tree.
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

public final class MenuBarPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout menuCancel;

  @NonNull
  public final LinearLayout menuConfirm;

  @NonNull
  public final LinearLayout menuSelectall;

  @NonNull
  public final TextView menuStatus;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvSelectall;

  /**
   * Arguments follow the lookup order in bind: three LinearLayouts, then the status TextView, then
   * the three other TextViews.
   */
  private MenuBarPickerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout menuCancel,
      @NonNull LinearLayout menuConfirm, @NonNull LinearLayout menuSelectall,
      @NonNull TextView menuStatus, @NonNull TextView tvBack, @NonNull TextView tvCopy,
      @NonNull TextView tvSelectall) {
    this.rootView = rootView;
    this.menuCancel = menuCancel;
    this.menuConfirm = menuConfirm;
    this.menuSelectall = menuSelectall;
    this.menuStatus = menuStatus;
    this.tvBack = tvBack;
    this.tvCopy = tvCopy;
    this.tvSelectall = tvSelectall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuBarPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuBarPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the inflated root, not the parent.
    View root = inflater.inflate(R.layout.menu_bar_picker, parent, false);
    // A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuBarPickerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // The order is menu_cancel, menu_confirm, menu_selectall, menu_status, tv_back, tv_copy,
    // tv_selectall, and checks stop at the first failure; with menu_status and tv_copy both
    // absent, only menu_status is reported.
    missingId: {
      id = R.id.menu_cancel;
      LinearLayout menuCancel = ViewBindings.findChildViewById(rootView, id);
      if (menuCancel == null) {
        break missingId;
      }

      id = R.id.menu_confirm;
      LinearLayout menuConfirm = ViewBindings.findChildViewById(rootView, id);
      if (menuConfirm == null) {
        break missingId;
      }

      id = R.id.menu_selectall;
      LinearLayout menuSelectall = ViewBindings.findChildViewById(rootView, id);
      if (menuSelectall == null) {
        break missingId;
      }

      id = R.id.menu_status;
      // menu_status is bound as a TextView despite its menu_ prefix; a view of another class under
      // that ID fails at this assignment with ClassCastException, not with the missing-view error.
      TextView menuStatus = ViewBindings.findChildViewById(rootView, id);
      if (menuStatus == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_copy;
      TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.tv_selectall;
      TextView tvSelectall = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectall == null) {
        break missingId;
      }

      // The root is cast only after all seven children are found; a non-LinearLayout root throws
      // ClassCastException here.
      return new MenuBarPickerBinding((LinearLayout) rootView, menuCancel, menuConfirm,
          menuSelectall, menuStatus, tvBack, tvCopy, tvSelectall);
    }
    // id still holds the lookup that failed, and getResourceName gives its full "package:id/name"
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
