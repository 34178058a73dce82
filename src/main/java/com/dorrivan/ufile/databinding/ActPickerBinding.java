/*
 * Binds the act_picker layout to typed fields. The fields use the picker package's MenuBar,
 * DevicesCard, USBDevicesCard and LocalFilter classes rather than the main screen's classes. bind
 * resolves six child views by ID in a fixed order and builds the binding only when all of them
 * exist; otherwise it throws and names the first missing one. The FrameLayout root is exposed both
 * as actMain and through getRoot.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;
import com.dorrivan.ufile.picker.DevicesCard;
import com.dorrivan.ufile.picker.LocalFilter;
import com.dorrivan.ufile.picker.MenuBar;
import com.dorrivan.ufile.picker.USBDevicesCard;

public final class ActPickerBinding implements ViewBinding {
    /**
     * Not searched for: it is the root view cast to FrameLayout, so it is the same object that
     * getRoot returns.
     */
    public final FrameLayout actMain;
    public final MenuBar layoutBottom;
    public final DevicesCard layoutCardDevice;
    public final USBDevicesCard layoutCardDeviceUsb;
    public final LinearLayout layoutLeft;
    public final FrameLayout layoutRight;
    public final LocalFilter layoutTop;
    private final FrameLayout rootView;

    /**
     * Callable only from bind, after every lookup has succeeded.
     */
    private ActPickerBinding(FrameLayout rootView, FrameLayout actMain, MenuBar layoutBottom, DevicesCard layoutCardDevice, USBDevicesCard layoutCardDeviceUsb, LinearLayout layoutLeft, FrameLayout layoutRight, LocalFilter layoutTop) {
        this.rootView = rootView;
        this.actMain = actMain;
        this.layoutBottom = layoutBottom;
        this.layoutCardDevice = layoutCardDevice;
        this.layoutCardDeviceUsb = layoutCardDeviceUsb;
        this.layoutLeft = layoutLeft;
        this.layoutRight = layoutRight;
        this.layoutTop = layoutTop;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActPickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the view itself, because false is passed to it. The view is
     * added manually only when attachToParent is true, and parent must then be non-null.
     */
    public static ActPickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.act_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A root that is not a FrameLayout fails at the cast before any child lookup.
     */
    public static ActPickerBinding bind(View rootView) {
        FrameLayout actMain = (FrameLayout) rootView;
        // The lookups run from layout_bottom to layout_top, and id is updated before each one. If
        // layout_left is missing, for instance, the first three views are found and the exception
        // reports layout_left.
        int id = R.id.layout_bottom;
        MenuBar layoutBottom = (MenuBar) ViewBindings.findChildViewById(rootView, id);
        if (layoutBottom != null) {
            id = R.id.layout_card_device;
            DevicesCard layoutCardDevice = (DevicesCard) ViewBindings.findChildViewById(rootView, id);
            if (layoutCardDevice != null) {
                id = R.id.layout_card_device_usb;
                USBDevicesCard layoutCardDeviceUsb = (USBDevicesCard) ViewBindings.findChildViewById(rootView, id);
                if (layoutCardDeviceUsb != null) {
                    id = R.id.layout_left;
                    LinearLayout layoutLeft = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (layoutLeft != null) {
                        id = R.id.layout_right;
                        FrameLayout layoutRight = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                        if (layoutRight != null) {
                            id = R.id.layout_top;
                            LocalFilter layoutTop = (LocalFilter) ViewBindings.findChildViewById(rootView, id);
                            if (layoutTop != null) {
                                return new ActPickerBinding((FrameLayout) rootView, actMain, layoutBottom, layoutCardDevice, layoutCardDeviceUsb, layoutLeft, layoutRight, layoutTop);
                            }
                        }
                    }
                }
            }
        }
        // Reached only on a null lookup result; the message carries the full resource name of the
        // view that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
