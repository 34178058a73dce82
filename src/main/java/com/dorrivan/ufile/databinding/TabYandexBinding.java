/*
 * Holds typed references to the thirty-three named views of the tab_yandex layout, so callers can
 * use them directly. The two inflate methods create the tree from that layout and both end in
 * bind. bind looks up every named view under the root, in a fixed order, and only when all are
 * present does it call the private constructor. The result is all-or-nothing: a binding with every
 * field filled, or a NullPointerException naming the first view that was absent. getRoot returns
 * the tree's root so it can be attached, shown or removed as a whole.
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

public final class TabYandexBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view bind received, so it is typed ConstraintLayout only
   * because bind casts it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is set once in the constructor. It cannot be null, because bind gives
   * up before construction if any lookup returns null.
   */
  @NonNull
  public final RecyclerView listFile;

  @NonNull
  public final RecyclerView listPath;

  /**
   * login and logout are separate fields and both must exist in the layout at once. Whether either
   * is visible is left to callers.
   */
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

  /**
   * Each po_ container has its own text view as a separate field, so code can change the text
   * without searching inside the container.
   */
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

  /**
   * The pv_ fields are each required individually. Leaving any one of them out of the layout makes
   * bind fail, even if the rest are there.
   */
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
   * Private, so bind is the only caller and the only place the non-null guarantee is checked.
   * Arguments follow the alphabetical order of the fields.
   */
  private TabYandexBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView listFile,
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

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabYandexBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root carries no layout params from a container until
    // a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabYandexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the returned View is the layout's own root and
    // not the parent. A non-null parent is still used to build layout params.
    View root = inflater.inflate(R.layout.tab_yandex, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it with no
    // check. bind then runs on the already attached root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabYandexBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // A lookup that returns null breaks out of this block, skipping the return. id still holds the
    // failing id, which the code after the block uses for the message.
    missingId: {
      // Lookups go in the same order as the fields. The first null ends the search, so a layout
      // missing several views reports only the earliest in this order.
      id = R.id.list_file;
      RecyclerView listFile = ViewBindings.findChildViewById(rootView, id);
      if (listFile == null) {
        break missingId;
      }

      id = R.id.list_path;
      RecyclerView listPath = ViewBindings.findChildViewById(rootView, id);
      if (listPath == null) {
        break missingId;
      }

      // login is checked before logout. If both are missing, the message names login.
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

      // findChildViewById searches below each child of the root, so a text view nested inside its
      // po_ container is still found by its own id.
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

      // For example, if only pv_image is absent, every earlier lookup through pv_duration
      // succeeds. Then pv_image returns null, id holds R.id.pv_image, and the later lookups from
      // pv_modify_time onward never run.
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

      // upload and username are the last required views before view_type. Reaching the return
      // means all thirty-three lookups have produced non-null views.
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

      // The cast needs a ConstraintLayout root. A root of another type passes every child lookup
      // and then fails here with ClassCastException instead of the missing-view error.
      return new TabYandexBinding((ConstraintLayout) rootView, listFile, listPath, login, logout,
          optionBar, order, orderBy, poInsertUm, poInsertUmText, poOnlinePv, poSetAsUmBg,
          poSetAsUmBgText, poSetAsWp, poSetAsWpText, preOption, preview, pvDetail, pvDuration,
          pvImage, pvModifyTime, pvResolution, pvSize, pvTitle, pvType, righttoplayout, searchBox,
          searchButton, storageIcon, swipeLayout, topbar, upload, username, viewType);
    }
    // Runs only after a break. getResourceName turns the stored numeric id into text such as
    // package:id/pv_image, which is appended to the fixed message before the throw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
