/*
 * Gives typed access to the dialog_cloud_import layout, which has a CardView root. Its children
 * are two LinearLayout sections, two RecyclerViews, two TextViews and an ImageView. bind resolves
 * the seven children in a fixed order and builds the binding only once all are present. Otherwise
 * it throws, naming the first one not found.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class DialogCloudImportBinding implements ViewBinding {
    public final LinearLayout layoutDevices;
    public final LinearLayout layoutFiles;
    /**
     * Only the RecyclerView widgets are bound here; adapters and layout managers are not set by
     * the binding and must be attached by callers.
     */
    public final RecyclerView listDevices;
    public final RecyclerView listFiles;
    /**
     * Typed as CardView, so bind's final cast requires the layout's root to be a CardView.
     */
    private final CardView rootView;
    public final TextView tvHomeTitle;
    public final TextView tvTitle;
    public final ImageView usbSwitch;

    /**
     * Private; bind calls it only after all seven lookups have returned non-null views.
     */
    private DialogCloudImportBinding(CardView rootView, LinearLayout layoutDevices, LinearLayout layoutFiles, RecyclerView listDevices, RecyclerView listFiles, TextView tvHomeTitle, TextView tvTitle, ImageView usbSwitch) {
        this.rootView = rootView;
        this.layoutDevices = layoutDevices;
        this.layoutFiles = layoutFiles;
        this.listDevices = listDevices;
        this.listFiles = listFiles;
        this.tvHomeTitle = tvHomeTitle;
        this.tvTitle = tvTitle;
        this.usbSwitch = usbSwitch;
    }

    @Override // androidx.viewbinding.ViewBinding
    public CardView getRoot() {
        return this.rootView;
    }

    public static DialogCloudImportBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches the view itself, because false is passed. The view is added
     * manually when attachToParent is true, which then requires a non-null parent.
     */
    public static DialogCloudImportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_cloud_import, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The order runs from layout_devices through usb_switch, and id tracks the current step. If
     * list_files is missing, the first three views are found and the exception names list_files.
     */
    public static DialogCloudImportBinding bind(View rootView) {
        int id = R.id.layout_devices;
        LinearLayout layoutDevices = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutDevices != null) {
            id = R.id.layout_files;
            LinearLayout layoutFiles = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutFiles != null) {
                id = R.id.list_devices;
                RecyclerView listDevices = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (listDevices != null) {
                    id = R.id.list_files;
                    RecyclerView listFiles = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                    if (listFiles != null) {
                        id = R.id.tv_home_title;
                        TextView tvHomeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (tvHomeTitle != null) {
                            id = R.id.tv_title;
                            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (tvTitle != null) {
                                id = R.id.usb_switch;
                                ImageView usbSwitch = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (usbSwitch != null) {
                                    // The root is cast here, after all seven lookups, so a root of
                                    // the wrong type fails only once every child has been found.
                                    return new DialogCloudImportBinding((CardView) rootView, layoutDevices, layoutFiles, listDevices, listFiles, tvHomeTitle, tvTitle, usbSwitch);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup, with the message carrying that view's full resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
