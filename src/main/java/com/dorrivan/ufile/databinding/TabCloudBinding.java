/*
 * Binds the views of the tab_cloud layout to typed, final fields: thirty children plus the
 * ConstraintLayout root. Either inflate method builds the layout and passes its top view to bind.
 * bind looks up each child by id in a fixed order, stops at the first id it cannot find, and
 * reports that id in a NullPointerException. The private constructor runs only after every lookup
 * has succeeded, so each field of a returned binding is set. Apart from the view references,
 * nothing is stored or shared between instances.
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

/**
 * Holds one final reference per bound view; the only way to get an instance is through bind,
 * directly or by way of inflate.
 */
public final class TabCloudBinding implements ViewBinding {
    /**
     * The same object bind received, after it has been cast to ConstraintLayout; getRoot exposes
     * it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field is filled from one lookup in bind and keeps the type that lookup casts to.
     * Renaming an id in the layout or changing its view class means changing the field, the lookup
     * in bind and the constructor argument together.
     */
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

    /**
     * poInsertUm and poInsertUmText are looked up by two separate ids, as are the other po pairs,
     * so both views of each pair must exist in the layout or bind fails.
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
    public final ImageView viewType;

    /**
     * Called only from bind, after all thirty children have been found. Many neighbouring
     * arguments share a type, for example pvDuration, pvModifyTime and pvResolution are all
     * TextViews. If the argument order drifted from the call in bind, the code would still compile
     * but would bind the wrong views.
     */
    private TabCloudBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView listFile,
            @NonNull RecyclerView listPath, @NonNull LinearLayout optionBar, @NonNull ImageView order,
            @NonNull ImageView orderBy, @NonNull LinearLayout poInsertUm, @NonNull TextView poInsertUmText,
            @NonNull TextView poOnlinePv, @NonNull LinearLayout poSetAsUmBg, @NonNull TextView poSetAsUmBgText,
            @NonNull LinearLayout poSetAsWp, @NonNull TextView poSetAsWpText, @NonNull LinearLayout preOption,
            @NonNull LinearLayout preview, @NonNull LinearLayout pvDetail, @NonNull TextView pvDuration,
            @NonNull ImageView pvImage, @NonNull TextView pvModifyTime, @NonNull TextView pvResolution,
            @NonNull TextView pvSize, @NonNull TextView pvTitle, @NonNull TextView pvType,
            @NonNull LinearLayout righttoplayout, @NonNull EditText searchBox, @NonNull ImageView searchButton,
            @NonNull ImageView storageIcon, @NonNull SwipeRefreshLayout swipeLayout, @NonNull LinearLayout topbar,
            @NonNull TextView upload, @NonNull ImageView viewType) {
        this.rootView = rootView;
        this.listFile = listFile;
        this.listPath = listPath;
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
        this.viewType = viewType;
    }

    /**
     * Returns the root that bind cast to ConstraintLayout; this is also the view the
     * three-argument inflate adds to its parent.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attachment, so the root's layout params from the XML are
     * not applied. The caller places getRoot into a container itself.
     */
    @NonNull
    public static TabCloudBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent, because addView is called on it without a
     * check.
     */
    @NonNull
    public static TabCloudBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own top view, which is what bind
        // needs. Inflating with true would return the parent instead. A non-null parent still
        // provides layout params for the inflated view.
        View root = inflater.inflate(R.layout.tab_cloud, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Every lookup in bind searches below root, so the result does not depend on whether root
        // was attached just before.
        return bind(root);
    }

    /**
     * Works on any view inflated from tab_cloud, for example one made by other code. It throws
     * NullPointerException naming the first missing id. It throws ClassCastException if the root
     * is not a ConstraintLayout or if a found view has a different class from its field.
     */
    @NonNull
    public static TabCloudBinding bind(@NonNull View rootView) {
        // Each lookup breaks out on the first missing view; the id left in "id" names it in the error.
        int id;
        missingId: {
            id = R.id.list_file;
            // findChildViewById returns a generic View subtype, so this assignment casts to
            // RecyclerView. A view with this id but another class throws ClassCastException rather
            // than taking the missing-view path.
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

            // The lookup order decides which id is reported when several are absent. If both
            // po_set_as_wp and view_type were missing, the error would name po_set_as_wp, because
            // it is checked first and the break skips the rest.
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

            id = R.id.view_type;
            ImageView viewType = ViewBindings.findChildViewById(rootView, id);
            if (viewType == null) {
                break missingId;
            }

            // The root cast is reached only once every child lookup has passed, so a missing child
            // is always reported before a wrong root type.
            return new TabCloudBinding((ConstraintLayout) rootView, listFile, listPath, optionBar, order, orderBy,
                    poInsertUm, poInsertUmText, poOnlinePv, poSetAsUmBg, poSetAsUmBgText, poSetAsWp, poSetAsWpText,
                    preOption, preview, pvDetail, pvDuration, pvImage, pvModifyTime, pvResolution, pvSize, pvTitle,
                    pvType, righttoplayout, searchBox, searchButton, storageIcon, swipeLayout, topbar, upload,
                    viewType);
        }
        // The reported name has the form "package:type/entry". For example, a missing po_set_as_wp
        // gives "Missing required view with ID: com.dorrivan.ufile:id/po_set_as_wp".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps the rule that a TabCloudBinding never holds a
        // null field, so callers need no null checks on its members.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
