/*
 * Binds the dialog_resource_login layout: a LinearLayout root holding a title, two EditText fields
 * for account name and password, the image view ivVerNfc, a nested LinearLayout llActionContainer,
 * and the text views tvCancel, tvConfirm and tvVerOther. inflate builds the layout and passes its
 * root to bind. bind looks up all eight children in a fixed order and calls the private
 * constructor only when every lookup succeeds. The fields are final and set once, so a binding
 * always refers to the same views for its whole life.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class DialogResourceLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etAccountName;

  @NonNull
  public final EditText etAccountPwd;

  @NonNull
  public final ImageView ivVerNfc;

  /**
   * llActionContainer is found by id below the root; the root LinearLayout itself is reachable
   * only through getRoot.
   */
  @NonNull
  public final LinearLayout llActionContainer;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVerOther;

  private DialogResourceLoginBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etAccountName, @NonNull EditText etAccountPwd, @NonNull ImageView ivVerNfc,
      @NonNull LinearLayout llActionContainer, @NonNull TextView tvCancel,
      @NonNull TextView tvConfirm, @NonNull TextView tvTitle, @NonNull TextView tvVerOther) {
    this.rootView = rootView;
    this.etAccountName = etAccountName;
    this.etAccountPwd = etAccountPwd;
    this.ivVerNfc = ivVerNfc;
    this.llActionContainer = llActionContainer;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
    this.tvVerOther = tvVerOther;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResourceLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResourceLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout parameters; parent must be
    // non-null if the caller asks for attachment below.
    View root = inflater.inflate(R.layout.dialog_resource_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResourceLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing, only the first one in
      // this order is reported.
      id = R.id.et_account_name;
      EditText etAccountName = ViewBindings.findChildViewById(rootView, id);
      if (etAccountName == null) {
        break missingId;
      }

      id = R.id.et_account_pwd;
      EditText etAccountPwd = ViewBindings.findChildViewById(rootView, id);
      if (etAccountPwd == null) {
        break missingId;
      }

      id = R.id.iv_ver_nfc;
      ImageView ivVerNfc = ViewBindings.findChildViewById(rootView, id);
      if (ivVerNfc == null) {
        break missingId;
      }

      id = R.id.ll_action_container;
      LinearLayout llActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (llActionContainer == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_ver_other;
      TextView tvVerOther = ViewBindings.findChildViewById(rootView, id);
      if (tvVerOther == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a different root type fails here with ClassCastException
      // after all eight lookups have passed.
      return new DialogResourceLoginBinding((LinearLayout) rootView, etAccountName, etAccountPwd,
          ivVerNfc, llActionContainer, tvCancel, tvConfirm, tvTitle, tvVerOther);
    }
    // For example, if et_account_name and et_account_pwd are found but iv_ver_nfc is missing, the
    // loop of checks stops there and the exception names iv_ver_nfc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
