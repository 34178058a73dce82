/*
 * Binds layout_card_devices without searching any children. bind casts the inflated root and
 * returns it, so binding fails only on a null root or on one that is not a RecyclerView.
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

/**
 * Binding whose layout root is the device list itself, so rootView and listDevices are the same
 * RecyclerView.
 */
public final class LayoutCardDevicesBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView listDevices;

  private LayoutCardDevicesBinding(@NonNull RecyclerView rootView,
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
  public static LayoutCardDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflation with no parent; the caller attaches the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCardDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the RecyclerView; attaching is left to the next line.
    View root = inflater.inflate(R.layout.layout_card_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCardDevicesBinding bind(@NonNull View rootView) {
    // A null rootView throws here, with the message rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other view type throws ClassCastException here.
    RecyclerView listDevices = (RecyclerView) rootView;
    return new LayoutCardDevicesBinding((RecyclerView) rootView, listDevices);
  }
}
