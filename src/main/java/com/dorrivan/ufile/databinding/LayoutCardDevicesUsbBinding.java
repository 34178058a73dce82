/*
 * Wraps an inflated layout whose root view is itself a RecyclerView, so both fields end up holding
 * that one view. inflate builds the tree from the layout resource and hands it to bind, which
 * null-checks the root and casts it.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dorrivan.ufile.R;

public final class LayoutCardDevicesUsbBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView listDevices;

  private LayoutCardDevicesUsbBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView listDevices) {
    this.rootView = rootView;
    this.listDevices = listDevices;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCardDevicesUsbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCardDevicesUsbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view and returning the parent instead; a
    // given parent only supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.layout_card_devices_usb, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCardDevicesUsbBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the root is any other view type; there are no
    // children to look up.
    RecyclerView listDevices = (RecyclerView) rootView;

    return new LayoutCardDevicesUsbBinding((RecyclerView) rootView, listDevices);
  }
}
