/*
 * Binds the menu bar layout: a LinearLayout root holding nine LinearLayout items (back, copy, cut,
 * delete, new folder, paste, rename, select all, share) and nine TextViews with matching names.
 * inflate produces the tree and passes it to bind. bind resolves all eighteen children by ID
 * before it calls the private constructor, so a returned binding has no null field. bind is the
 * only caller of the constructor, and every field is final once set.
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

public final class MenuBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the eighteen view fields is looked up once in bind and never reassigned.
   */
  @NonNull
  public final LinearLayout menuBack;

  @NonNull
  public final LinearLayout menuCopy;

  @NonNull
  public final LinearLayout menuCut;

  @NonNull
  public final LinearLayout menuDelete;

  @NonNull
  public final LinearLayout menuNewfolder;

  @NonNull
  public final LinearLayout menuPaste;

  @NonNull
  public final LinearLayout menuRename;

  @NonNull
  public final LinearLayout menuSelectall;

  @NonNull
  public final LinearLayout menuShare;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvCut;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvNewfolder;

  @NonNull
  public final TextView tvPaste;

  @NonNull
  public final TextView tvRename;

  @NonNull
  public final TextView tvSelectall;

  @NonNull
  public final TextView tvShare;

  /**
   * Arguments arrive in the order bind resolves them: the nine LinearLayouts first, then the nine
   * TextViews.
   */
  private MenuBarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout menuBack,
      @NonNull LinearLayout menuCopy, @NonNull LinearLayout menuCut,
      @NonNull LinearLayout menuDelete, @NonNull LinearLayout menuNewfolder,
      @NonNull LinearLayout menuPaste, @NonNull LinearLayout menuRename,
      @NonNull LinearLayout menuSelectall, @NonNull LinearLayout menuShare,
      @NonNull TextView tvBack, @NonNull TextView tvCopy, @NonNull TextView tvCut,
      @NonNull TextView tvDelete, @NonNull TextView tvNewfolder, @NonNull TextView tvPaste,
      @NonNull TextView tvRename, @NonNull TextView tvSelectall, @NonNull TextView tvShare) {
    this.rootView = rootView;
    this.menuBack = menuBack;
    this.menuCopy = menuCopy;
    this.menuCut = menuCut;
    this.menuDelete = menuDelete;
    this.menuNewfolder = menuNewfolder;
    this.menuPaste = menuPaste;
    this.menuRename = menuRename;
    this.menuSelectall = menuSelectall;
    this.menuShare = menuShare;
    this.tvBack = tvBack;
    this.tvCopy = tvCopy;
    this.tvCut = tvCut;
    this.tvDelete = tvDelete;
    this.tvNewfolder = tvNewfolder;
    this.tvPaste = tvPaste;
    this.tvRename = tvRename;
    this.tvSelectall = tvSelectall;
    this.tvShare = tvShare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build LayoutParams from, so the root's XML
    // layout attributes are not applied; use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated LinearLayout itself rather than
    // the parent, which is what bind expects as its root.
    View root = inflater.inflate(R.layout.menu_bar, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuBarBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // The checks run in a fixed order and stop at the first failure, so if both menu_cut and
    // tv_cut are absent only menu_cut is reported; id is set before each lookup so that it names
    // the failing one when the block is left.
    missingId: {
      id = R.id.menu_back;
      // findChildViewById searches below the root, so the root's own ID never satisfies a lookup.
      LinearLayout menuBack = ViewBindings.findChildViewById(rootView, id);
      if (menuBack == null) {
        break missingId;
      }

      id = R.id.menu_copy;
      LinearLayout menuCopy = ViewBindings.findChildViewById(rootView, id);
      if (menuCopy == null) {
        break missingId;
      }

      id = R.id.menu_cut;
      LinearLayout menuCut = ViewBindings.findChildViewById(rootView, id);
      if (menuCut == null) {
        break missingId;
      }

      id = R.id.menu_delete;
      LinearLayout menuDelete = ViewBindings.findChildViewById(rootView, id);
      if (menuDelete == null) {
        break missingId;
      }

      id = R.id.menu_newfolder;
      LinearLayout menuNewfolder = ViewBindings.findChildViewById(rootView, id);
      if (menuNewfolder == null) {
        break missingId;
      }

      id = R.id.menu_paste;
      LinearLayout menuPaste = ViewBindings.findChildViewById(rootView, id);
      if (menuPaste == null) {
        break missingId;
      }

      id = R.id.menu_rename;
      LinearLayout menuRename = ViewBindings.findChildViewById(rootView, id);
      if (menuRename == null) {
        break missingId;
      }

      id = R.id.menu_selectall;
      LinearLayout menuSelectall = ViewBindings.findChildViewById(rootView, id);
      if (menuSelectall == null) {
        break missingId;
      }

      id = R.id.menu_share;
      LinearLayout menuShare = ViewBindings.findChildViewById(rootView, id);
      if (menuShare == null) {
        break missingId;
      }

      // The TextView lookups start only after all nine LinearLayouts have been found.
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

      id = R.id.tv_cut;
      TextView tvCut = ViewBindings.findChildViewById(rootView, id);
      if (tvCut == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_newfolder;
      TextView tvNewfolder = ViewBindings.findChildViewById(rootView, id);
      if (tvNewfolder == null) {
        break missingId;
      }

      id = R.id.tv_paste;
      TextView tvPaste = ViewBindings.findChildViewById(rootView, id);
      if (tvPaste == null) {
        break missingId;
      }

      id = R.id.tv_rename;
      TextView tvRename = ViewBindings.findChildViewById(rootView, id);
      if (tvRename == null) {
        break missingId;
      }

      id = R.id.tv_selectall;
      TextView tvSelectall = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectall == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      // The root is cast only after all eighteen children are found; a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new MenuBarBinding((LinearLayout) rootView, menuBack, menuCopy, menuCut, menuDelete,
          menuNewfolder, menuPaste, menuRename, menuSelectall, menuShare, tvBack, tvCopy, tvCut,
          tvDelete, tvNewfolder, tvPaste, tvRename, tvSelectall, tvShare);
    }
    // getResourceName turns the int ID into its full "package:id/name" form, so the message names
    // the layout entry and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name, e.g. a tree lacking tv_share produces
    // the prefix plus "<package>:id/tv_share".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
