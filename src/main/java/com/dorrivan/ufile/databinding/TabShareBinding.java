/*
 * Holds typed references to the views of the tab_share layout, so callers can reach them without
 * doing their own id lookups. The inflate methods build the view tree from that layout and pass
 * its root to bind. bind finds each of sixteen named descendants by id and passes them, with the
 * root, to the private constructor. Each view field is final and set once there, so a binding
 * exists only when every view was found; otherwise bind throws on the first view it cannot find.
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

public final class TabShareBinding implements ViewBinding {
  /**
   * Kept apart from the public view fields and exposed only through getRoot. It is the same object
   * bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is non-null because bind builds the binding only after every lookup
   * has succeeded. The fields stay tied to this one inflated tree.
   */
  @NonNull
  public final ImageView downloadButton;

  @NonNull
  public final TextView importButton;

  @NonNull
  public final EditText inputBox;

  @NonNull
  public final RecyclerView listFile;

  @NonNull
  public final RecyclerView listPath;

  @NonNull
  public final LinearLayout optionBar;

  @NonNull
  public final ImageView order;

  @NonNull
  public final ImageView orderBy;

  @NonNull
  public final LinearLayout preview;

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
  public final ImageView viewType;

  /**
   * Private, so bind is the only way in, and every argument has already been checked for null.
   */
  private TabShareBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView downloadButton,
      @NonNull TextView importButton, @NonNull EditText inputBox, @NonNull RecyclerView listFile,
      @NonNull RecyclerView listPath, @NonNull LinearLayout optionBar, @NonNull ImageView order,
      @NonNull ImageView orderBy, @NonNull LinearLayout preview,
      @NonNull LinearLayout righttoplayout, @NonNull EditText searchBox,
      @NonNull ImageView searchButton, @NonNull ImageView storageIcon,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull LinearLayout topbar,
      @NonNull ImageView viewType) {
    this.rootView = rootView;
    this.downloadButton = downloadButton;
    this.importButton = importButton;
    this.inputBox = inputBox;
    this.listFile = listFile;
    this.listPath = listPath;
    this.optionBar = optionBar;
    this.order = order;
    this.orderBy = orderBy;
    this.preview = preview;
    this.righttoplayout = righttoplayout;
    this.searchBox = searchBox;
    this.searchButton = searchButton;
    this.storageIcon = storageIcon;
    this.swipeLayout = swipeLayout;
    this.topbar = topbar;
    this.viewType = viewType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root rather than the parent, which is what bind
    // needs. A given parent still supplies layout params.
    View root = inflater.inflate(R.layout.tab_share, parent, false);
    // Attaching is done by hand after inflation. With attachToParent true the parent must be
    // non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabShareBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The labeled block lets a failed lookup jump straight to the error code below, with id still
    // holding the id that failed. The only normal exit is the return at the end.
    missingId: {
      // Lookups run in field order and stop at the first miss, so only one missing view is
      // reported. If download_button and search_box were both absent, the message names
      // download_button alone.
      id = R.id.download_button;
      ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.import_button;
      TextView importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.input_box;
      EditText inputBox = ViewBindings.findChildViewById(rootView, id);
      if (inputBox == null) {
        break missingId;
      }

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

      id = R.id.preview;
      LinearLayout preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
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

      id = R.id.view_type;
      ImageView viewType = ViewBindings.findChildViewById(rootView, id);
      if (viewType == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout. Any other root type fails
      // here with ClassCastException, even after all children were found.
      return new TabShareBinding((ConstraintLayout) rootView, downloadButton, importButton,
          inputBox, listFile, listPath, optionBar, order, orderBy, preview, righttoplayout,
          searchBox, searchButton, storageIcon, swipeLayout, topbar, viewType);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
