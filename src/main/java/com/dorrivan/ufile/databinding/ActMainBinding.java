/*
 * Gives typed, ready-made references to the views of the act_main layout. Callers get an instance
 * from one of the inflate overloads, which builds the view tree, or from bind on a tree that
 * already exists. bind looks up seven child views by ID in a fixed order and returns a binding
 * only if every one of them is found. The root FrameLayout is exposed twice, as actMain and
 * through getRoot.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.LocalFilter;
import com.dorrivan.ufile.MenuBar;
import com.dorrivan.ufile.R;
import com.dorrivan.ufile.card.DevicesCard;
import com.dorrivan.ufile.card.USBDevicesCard;

public final class ActMainBinding implements ViewBinding {
    /**
     * Same object as the root view: bind casts the root itself instead of searching for it.
     */
    public final FrameLayout actMain;
    public final MenuBar layoutBottom;
    public final DevicesCard layoutCardDevice;
    public final USBDevicesCard layoutCardDeviceUsb;
    public final LinearLayout layoutLeft;
    public final FrameLayout layoutRight;
    public final LocalFilter layoutTop;
    public final ConstraintLayout mainlayout;
    private final FrameLayout rootView;

    /**
     * Private, so instances come only from bind, which has already checked that every view
     * argument is non-null.
     */
    private ActMainBinding(FrameLayout rootView, FrameLayout actMain, MenuBar layoutBottom, DevicesCard layoutCardDevice, USBDevicesCard layoutCardDeviceUsb, LinearLayout layoutLeft, FrameLayout layoutRight, LocalFilter layoutTop, ConstraintLayout mainlayout) {
        this.rootView = rootView;
        this.actMain = actMain;
        this.layoutBottom = layoutBottom;
        this.layoutCardDevice = layoutCardDevice;
        this.layoutCardDeviceUsb = layoutCardDeviceUsb;
        this.layoutLeft = layoutLeft;
        this.layoutRight = layoutRight;
        this.layoutTop = layoutTop;
        this.mainlayout = mainlayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is
     * attached to nothing.
     */
    public static ActMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to inflate so it can supply layout parameters, and attachToParent is
     * passed as false so the inflater does not add the view. The view is then added by hand, so
     * parent must be non-null whenever attachToParent is true.
     */
    public static ActMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.act_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a FrameLayout, or the cast fails with ClassCastException before any lookup
     * is made.
     */
    public static ActMainBinding bind(View rootView) {
        FrameLayout actMain = (FrameLayout) rootView;
        // id always holds the ID that was looked up last, so the exception below names the first
        // view that is missing. For example, if layout_card_device is absent, the chain stops at
        // the second step and the message ends with that view's resource name.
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
                                id = R.id.mainlayout;
                                ConstraintLayout mainlayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                if (mainlayout != null) {
                                    return new ActMainBinding((FrameLayout) rootView, actMain, layoutBottom, layoutCardDevice, layoutCardDeviceUsb, layoutLeft, layoutRight, layoutTop, mainlayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName supplies the full
        // package:type/entry form of the name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
