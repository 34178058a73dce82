/*
 * Binds the views of the tab_aiknowledge layout to typed, final fields so callers can reach them
 * without doing their own lookups. Either inflate method builds the layout and passes its top view
 * to bind. bind looks up each required child by id in a fixed order and constructs the binding
 * only when every lookup succeeds. The first absent id stops the lookups and raises a
 * NullPointerException naming that id, so a returned binding never holds a null field.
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
 * Holds one reference per bound view; instances come only from bind, because the constructor is
 * private.
 */
public final class TabAiknowledgeBinding implements ViewBinding {
    /**
     * Top view of the inflated layout. bind casts the view it receives to ConstraintLayout, so
     * this is that same object, and getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field is assigned once, by the constructor, from a lookup in bind. Its declared
     * type is the type that lookup's result is cast to, so changing a view's class in the layout
     * needs a matching change here and in bind.
     */
    @NonNull
    public final RecyclerView listFile;

    @NonNull
    public final RecyclerView listPath;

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

    @NonNull
    public final LinearLayout preview;

    @NonNull
    public final LinearLayout pvDetail;

    @NonNull
    public final ImageView pvImage;

    @NonNull
    public final TextView pvModifyTime;

    @NonNull
    public final TextView pvSize;

    @NonNull
    public final TextView pvTitle;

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

    private TabAiknowledgeBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView listFile,
            @NonNull RecyclerView listPath, @NonNull ImageView login, @NonNull ImageView logout,
            @NonNull LinearLayout optionBar, @NonNull ImageView order, @NonNull ImageView orderBy,
            @NonNull LinearLayout preview, @NonNull LinearLayout pvDetail, @NonNull ImageView pvImage,
            @NonNull TextView pvModifyTime, @NonNull TextView pvSize, @NonNull TextView pvTitle,
            @NonNull LinearLayout righttoplayout, @NonNull EditText searchBox, @NonNull ImageView searchButton,
            @NonNull ImageView storageIcon, @NonNull SwipeRefreshLayout swipeLayout, @NonNull LinearLayout topbar,
            @NonNull TextView upload, @NonNull TextView username, @NonNull ImageView viewType) {
        this.rootView = rootView;
        this.listFile = listFile;
        this.listPath = listPath;
        this.login = login;
        this.logout = logout;
        this.optionBar = optionBar;
        this.order = order;
        this.orderBy = orderBy;
        this.preview = preview;
        this.pvDetail = pvDetail;
        this.pvImage = pvImage;
        this.pvModifyTime = pvModifyTime;
        this.pvSize = pvSize;
        this.pvTitle = pvTitle;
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

    /**
     * Returns the ConstraintLayout that bind received, the same view the three-argument inflate
     * adds to a parent.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the layout's root gets no layout params from a container and
     * nothing is attached; the caller adds getRoot to a view tree itself.
     */
    @NonNull
    public static TabAiknowledgeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing true for attachToParent needs a non-null parent, because addView is called on it
     * directly.
     */
    @NonNull
    public static TabAiknowledgeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false makes the returned view the layout's own top view
        // rather than the parent, which is what bind needs. A non-null parent still supplies
        // layout params for that view before addView attaches it.
        View root = inflater.inflate(R.layout.tab_aiknowledge, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind searches only below root, so it works the same whether or not root was just
        // attached.
        return bind(root);
    }

    /**
     * Accepts any view inflated from tab_aiknowledge, not only one made by inflate. A missing
     * child throws NullPointerException, and a root that is not a ConstraintLayout throws
     * ClassCastException at the cast on return.
     */
    @NonNull
    public static TabAiknowledgeBinding bind(@NonNull View rootView) {
        // Each lookup breaks out on the first missing view; the id left in "id" names it in the error.
        int id;
        missingId: {
            id = R.id.list_file;
            // findChildViewById is generic, so assigning its result to a RecyclerView casts it. A
            // view under this id that has another class throws ClassCastException here rather than
            // breaking out.
            RecyclerView listFile = ViewBindings.findChildViewById(rootView, id);
            if (listFile == null) {
                break missingId;
            }

            id = R.id.list_path;
            RecyclerView listPath = ViewBindings.findChildViewById(rootView, id);
            if (listPath == null) {
                break missingId;
            }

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

            // The root cast runs only after all lookups succeed, so a missing child is reported
            // before a wrong root type.
            return new TabAiknowledgeBinding((ConstraintLayout) rootView, listFile, listPath, login, logout,
                    optionBar, order, orderBy, preview, pvDetail, pvImage, pvModifyTime, pvSize, pvTitle,
                    righttoplayout, searchBox, searchButton, storageIcon, swipeLayout, topbar, upload, username,
                    viewType);
        }
        // getResourceName yields "package:type/entry". A missing list_file is reported as "Missing
        // required view with ID: com.dorrivan.ufile:id/list_file".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, instead of returning null, means a caller that gets a binding can use
        // every field without null checks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
