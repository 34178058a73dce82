/*
 * Binds the views of the tab_onedrive layout to typed, final fields so callers reach them without
 * repeated id lookups. Callers either inflate the layout through one of the two inflate methods,
 * both of which end in bind, or pass an already inflated view straight to bind. bind looks up 33
 * child views by id in a fixed order and builds the object only if every one is found. Otherwise
 * it throws with the resource name of the first missing id. The root must be a ConstraintLayout,
 * since bind casts it to that type before calling the private constructor.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class TabOnedriveBinding implements ViewBinding {
  /**
   * The top view of the bound hierarchy, kept private and exposed only through getRoot. bind casts
   * the view it was given to this type, so a root of any other class fails with
   * ClassCastException, and only after every child lookup has already succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView listFile;

  @NonNull
  public final RecyclerView listPath;

  @NonNull
  public final ImageView login;

  @NonNull
  public final ImageView logout;

  @NonNull
  public final LinearLayout optionBar;

  @NonNull
  public final ImageView order;

  @NonNull
  public final ImageView orderBy;

  @NonNull
  public final LinearLayout poInsertUm;

  @NonNull
  public final TextView poInsertUmText;

  @NonNull
  public final TextView poOnlinePv;

  @NonNull
  public final LinearLayout poSetAsUmBg;

  @NonNull
  public final TextView poSetAsUmBgText;

  @NonNull
  public final LinearLayout poSetAsWp;

  @NonNull
  public final TextView poSetAsWpText;

  @NonNull
  public final LinearLayout preOption;

  @NonNull
  public final LinearLayout preview;

  @NonNull
  public final LinearLayout pvDetail;

  @NonNull
  public final TextView pvDuration;

  @NonNull
  public final ImageView pvImage;

  @NonNull
  public final TextView pvModifyTime;

  @NonNull
  public final TextView pvResolution;

  @NonNull
  public final TextView pvSize;

  @NonNull
  public final TextView pvTitle;

  @NonNull
  public final TextView pvType;

  @NonNull
  public final LinearLayout righttoplayout;

  @NonNull
  public final EditText searchBox;

  @NonNull
  public final ImageView searchButton;

  @NonNull
  public final ImageView storageIcon;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final LinearLayout topbar;

  @NonNull
  public final TextView upload;

  @NonNull
  public final TextView username;

  @NonNull
  public final ImageView viewType;

  /**
   * Private, so the only way to get an instance is through bind, which passes all 33 views already
   * checked for null. The parameter order matches the argument list of the return statement in
   * bind, so adding a view means changing the field list, this signature and that call together.
   */
  private TabOnedriveBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView listFile,
      @NonNull RecyclerView listPath, @NonNull ImageView login, @NonNull ImageView logout,
      @NonNull LinearLayout optionBar, @NonNull ImageView order, @NonNull ImageView orderBy,
      @NonNull LinearLayout poInsertUm, @NonNull TextView poInsertUmText,
      @NonNull TextView poOnlinePv, @NonNull LinearLayout poSetAsUmBg,
      @NonNull TextView poSetAsUmBgText, @NonNull LinearLayout poSetAsWp,
      @NonNull TextView poSetAsWpText, @NonNull LinearLayout preOption,
      @NonNull LinearLayout preview, @NonNull LinearLayout pvDetail, @NonNull TextView pvDuration,
      @NonNull ImageView pvImage, @NonNull TextView pvModifyTime, @NonNull TextView pvResolution,
      @NonNull TextView pvSize, @NonNull TextView pvTitle, @NonNull TextView pvType,
      @NonNull LinearLayout righttoplayout, @NonNull EditText searchBox,
      @NonNull ImageView searchButton, @NonNull ImageView storageIcon,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull LinearLayout topbar,
      @NonNull TextView upload, @NonNull TextView username, @NonNull ImageView viewType) {
    this.rootView = rootView;
    this.listFile = listFile;
    this.listPath = listPath;
    this.login = login;
    this.logout = logout;
    this.optionBar = optionBar;
    this.order = order;
    this.orderBy = orderBy;
    this.poInsertUm = poInsertUm;
    this.poInsertUmText = poInsertUmText;
    this.poOnlinePv = poOnlinePv;
    this.poSetAsUmBg = poSetAsUmBg;
    this.poSetAsUmBgText = poSetAsUmBgText;
    this.poSetAsWp = poSetAsWp;
    this.poSetAsWpText = poSetAsWpText;
    this.preOption = preOption;
    this.preview = preview;
    this.pvDetail = pvDetail;
    this.pvDuration = pvDuration;
    this.pvImage = pvImage;
    this.pvModifyTime = pvModifyTime;
    this.pvResolution = pvResolution;
    this.pvSize = pvSize;
    this.pvTitle = pvTitle;
    this.pvType = pvType;
    this.righttoplayout = righttoplayout;
    this.searchBox = searchBox;
    this.searchButton = searchButton;
    this.storageIcon = storageIcon;
    this.swipeLayout = swipeLayout;
    this.topbar = topbar;
    this.upload = upload;
    this.username = username;
    this.viewType = viewType;
  }

  /**
   * Returns the ConstraintLayout that bind received, as ViewBinding requires. It is the view to
   * place in a window or container when inflate was called without attaching.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * container and has to be added to one by the caller.
   */
  @NonNull
  public static TabOnedriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the root itself afterwards, so bind receives
   * the layout's own root rather than parent, which LayoutInflater returns when it attaches.
   * Passing parent still lets the inflater build layout parameters for the root. With
   * attachToParent true and parent null, parent.addView throws NullPointerException.
   */
  @NonNull
  public static TabOnedriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_onedrive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing, the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Checks that rootView holds every view this binding needs and wraps them. It does no inflation,
   * so it also works on a view inflated elsewhere, as long as that view carries the same ids.
   */
  @NonNull
  public static TabOnedriveBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with id holding that view's id.
    int id;
    // Each lookup stores its id in id before searching, and a null result breaks out of the
    // labeled block with id still naming that view. Lookups run in field order, so when several
    // views are missing, only the first is reported, e.g. login rather than upload.
    missingId: {
      id = R.id.list_file;
      // findChildViewById returns null when no view under rootView has the id. Its result is cast
      // to the declared type at this assignment, so a view of the wrong class throws
      // ClassCastException here instead of yielding null.
      RecyclerView listFile = ViewBindings.findChildViewById(rootView, id);
      if (listFile == null) {
        break missingId;
      }

      id = R.id.list_path;
      RecyclerView listPath = ViewBindings.findChildViewById(rootView, id);
      if (listPath == null) {
        break missingId;
      }

      id = R.id.login;
      ImageView login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.logout;
      ImageView logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.option_bar;
      LinearLayout optionBar = ViewBindings.findChildViewById(rootView, id);
      if (optionBar == null) {
        break missingId;
      }

      id = R.id.order;
      ImageView order = ViewBindings.findChildViewById(rootView, id);
      if (order == null) {
        break missingId;
      }

      id = R.id.order_by;
      ImageView orderBy = ViewBindings.findChildViewById(rootView, id);
      if (orderBy == null) {
        break missingId;
      }

      id = R.id.po_insert_um;
      LinearLayout poInsertUm = ViewBindings.findChildViewById(rootView, id);
      if (poInsertUm == null) {
        break missingId;
      }

      id = R.id.po_insert_um_text;
      TextView poInsertUmText = ViewBindings.findChildViewById(rootView, id);
      if (poInsertUmText == null) {
        break missingId;
      }

      id = R.id.po_online_pv;
      TextView poOnlinePv = ViewBindings.findChildViewById(rootView, id);
      if (poOnlinePv == null) {
        break missingId;
      }

      id = R.id.po_set_as_um_bg;
      LinearLayout poSetAsUmBg = ViewBindings.findChildViewById(rootView, id);
      if (poSetAsUmBg == null) {
        break missingId;
      }

      id = R.id.po_set_as_um_bg_text;
      TextView poSetAsUmBgText = ViewBindings.findChildViewById(rootView, id);
      if (poSetAsUmBgText == null) {
        break missingId;
      }

      id = R.id.po_set_as_wp;
      LinearLayout poSetAsWp = ViewBindings.findChildViewById(rootView, id);
      if (poSetAsWp == null) {
        break missingId;
      }

      id = R.id.po_set_as_wp_text;
      TextView poSetAsWpText = ViewBindings.findChildViewById(rootView, id);
      if (poSetAsWpText == null) {
        break missingId;
      }

      id = R.id.pre_option;
      LinearLayout preOption = ViewBindings.findChildViewById(rootView, id);
      if (preOption == null) {
        break missingId;
      }

      id = R.id.preview;
      LinearLayout preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.pv_detail;
      LinearLayout pvDetail = ViewBindings.findChildViewById(rootView, id);
      if (pvDetail == null) {
        break missingId;
      }

      id = R.id.pv_duration;
      TextView pvDuration = ViewBindings.findChildViewById(rootView, id);
      if (pvDuration == null) {
        break missingId;
      }

      id = R.id.pv_image;
      ImageView pvImage = ViewBindings.findChildViewById(rootView, id);
      if (pvImage == null) {
        break missingId;
      }

      id = R.id.pv_modify_time;
      TextView pvModifyTime = ViewBindings.findChildViewById(rootView, id);
      if (pvModifyTime == null) {
        break missingId;
      }

      id = R.id.pv_resolution;
      TextView pvResolution = ViewBindings.findChildViewById(rootView, id);
      if (pvResolution == null) {
        break missingId;
      }

      id = R.id.pv_size;
      TextView pvSize = ViewBindings.findChildViewById(rootView, id);
      if (pvSize == null) {
        break missingId;
      }

      id = R.id.pv_title;
      TextView pvTitle = ViewBindings.findChildViewById(rootView, id);
      if (pvTitle == null) {
        break missingId;
      }

      id = R.id.pv_type;
      TextView pvType = ViewBindings.findChildViewById(rootView, id);
      if (pvType == null) {
        break missingId;
      }

      id = R.id.righttoplayout;
      LinearLayout righttoplayout = ViewBindings.findChildViewById(rootView, id);
      if (righttoplayout == null) {
        break missingId;
      }

      id = R.id.search_box;
      EditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.search_button;
      ImageView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.storage_icon;
      ImageView storageIcon = ViewBindings.findChildViewById(rootView, id);
      if (storageIcon == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.topbar;
      LinearLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      id = R.id.upload;
      TextView upload = ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.view_type;
      ImageView viewType = ViewBindings.findChildViewById(rootView, id);
      if (viewType == null) {
        break missingId;
      }

      // Reached only when all 33 lookups succeeded, so every argument is non-null. The cast of
      // rootView is the last check and can still throw ClassCastException.
      return new TabOnedriveBinding((ConstraintLayout) rootView, listFile, listPath, login, logout,
          optionBar, order, orderBy, poInsertUm, poInsertUmText, poOnlinePv, poSetAsUmBg,
          poSetAsUmBgText, poSetAsWp, poSetAsWpText, preOption, preview, pvDetail, pvDuration,
          pvImage, pvModifyTime, pvResolution, pvSize, pvTitle, pvType, righttoplayout, searchBox,
          searchButton, storageIcon, swipeLayout, topbar, upload, username, viewType);
    }
    // Only reached through a break, so id is the first id whose lookup failed. getResourceName
    // turns it into a full name of the form package:id/entry, e.g. one ending in id/search_box, so
    // the message shows the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of bind and inflate need no throws clause. The
    // message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
