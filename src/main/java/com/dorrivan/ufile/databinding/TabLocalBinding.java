/*
 * Gives typed references to the views of the tab_local layout, following the same
 * inflate-then-bind path as TabGdriveBinding but over a different set of ids. It has no login,
 * logout, upload, username or swipe_layout, and adds the AI option items, pv_video and refresh.
 * bind finds each required child in a fixed order and hands them, with the root cast to
 * ConstraintLayout, to the private constructor. A missing id stops the lookups and raises a
 * NullPointerException that names it, so a returned binding always has every field filled.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;
import com.dorrivan.ufile.dialog.MediaFloating;

/**
 * 本地文件 Tab 的视图绑定，绑定于 tab_local 布局。
 * <p>
 * 对应布局：{@link R.layout#tab_local tab_local.xml}。
 */
public final class TabLocalBinding implements ViewBinding {
    /**
     * 该变量代表 tab_local 布局本身。
     */
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * 该变量代表 tab_local 布局内的文件列表。
     *
     * @see R.id#list_file list_file
     */
    @NonNull
    public final RecyclerView listFile;
    /**
     * 该变量代表 tab_local 布局内的路径列表。
     *
     * @see R.id#list_path list_path
     */
    @NonNull
    public final RecyclerView listPath;
    /**
     * 该变量代表文件列表的排序方向。
     *
     * @see R.id#order order
     */
    @NonNull
    public final ImageView order;
    /**
     * 该变量代表文件列表的排序依据。
     *
     * @see R.id#order_by order_by
     */
    @NonNull
    public final ImageView orderBy;
    /**
     * 该变量代表预览选项中的“AI 分析”按钮。
     *
     * @see R.id#po_ai_analysis po_ai_analysis
     */
    @NonNull
    public final LinearLayout poAiAnalysis;
    /**
     * 该变量代表“AI 分析”按钮内文本。
     *
     * @see R.id#po_ai_analysis_text po_ai_analysis_text
     */
    @NonNull
    public final TextView poAiAnalysisText;
    /**
     * 该变量代表预览选项中的“AI 库”按钮。
     *
     * @see R.id#po_ai_library po_ai_library
     */
    @NonNull
    public final LinearLayout poAiLibrary;
    /**
     * 该变量代表“AI 库”按钮内文本。
     *
     * @see R.id#po_ai_library_text po_ai_library_text
     */
    @NonNull
    public final TextView poAiLibraryText;
    /**
     * 该变量代表预览选项中的“插入到 Um”按钮。
     *
     * @see R.id#po_insert_um po_insert_um
     */
    @NonNull
    public final LinearLayout poInsertUm;
    /**
     * 该变量代表“插入到 Um”按钮内文本。
     *
     * @see R.id#po_insert_um_text po_insert_um_text
     */
    @NonNull
    public final TextView poInsertUmText;
    /**
     * 该变量代表预览选项中的“在线预览”按钮。
     *
     * @see R.id#po_online_pv po_online_pv
     */
    @NonNull
    public final TextView poOnlinePv;
    /**
     * 该变量代表预览选项中的“设置为 Um 背景”按钮。
     *
     * @see R.id#po_set_as_um_bg po_set_as_um_bg
     */
    @NonNull
    public final LinearLayout poSetAsUmBg;
    /**
     * 该变量代表“设置为 Um 背景”按钮内文本。
     *
     * @see R.id#po_set_as_um_bg_text po_set_as_um_bg_text
     */
    @NonNull
    public final TextView poSetAsUmBgText;
    /**
     * 该变量代表预览选项中的“设置为壁纸”按钮。
     *
     * @see R.id#po_set_as_wp po_set_as_wp
     */
    @NonNull
    public final LinearLayout poSetAsWp;
    /**
     * 该变量代表“设置为壁纸”按钮内文本。
     *
     * @see R.id#po_set_as_wp_text po_set_as_wp_text
     */
    @NonNull
    public final TextView poSetAsWpText;
    /**
     * 该变量代表预览选项。
     *
     * @see R.id#pre_option pre_option
     */
    @NonNull
    public final LinearLayout preOption;
    /**
     * 该变量代表预览栏。
     *
     * @see R.id#preview preview
     */
    @NonNull
    public final LinearLayout preview;
    /**
     * 该变量代表预览栏之详细信息。
     *
     * @see R.id#pv_detail pv_detail
     */
    @NonNull
    public final LinearLayout pvDetail;
    /**
     * 该变量代表预览栏中的时长。
     *
     * @see R.id#pv_duration pv_duration
     */
    @NonNull
    public final TextView pvDuration;
    /**
     * 该变量代表预览栏之图片。
     *
     * @see R.id#pv_image pv_image
     */
    @NonNull
    public final ImageView pvImage;
    /**
     * 该变量代表预览栏中的修改时间。
     *
     * @see R.id#pv_modify_time pv_modify_time
     */
    @NonNull
    public final TextView pvModifyTime;
    /**
     * 该变量代表预览栏中的分辨率。
     *
     * @see R.id#pv_resolution pv_resolution
     */
    @NonNull
    public final TextView pvResolution;
    /**
     * 该变量代表预览栏中的文件大小。
     *
     * @see R.id#pv_size pv_size
     */
    @NonNull
    public final TextView pvSize;
    /**
     * 该变量代表预览栏中的标题。
     *
     * @see R.id#pv_title pv_title
     */
    @NonNull
    public final TextView pvTitle;
    /**
     * 该变量代表预览栏中的文件类型。
     *
     * @see R.id#pv_type pv_type
     */
    @NonNull
    public final TextView pvType;
    /**
     * 该变量代表预览栏之视频。
     *
     * @see R.id#pv_video pv_video
     */
    @NonNull
    public final MediaFloating pvVideo;
    /**
     * 该变量代表刷新按钮。
     *
     * @see R.id#refresh refresh
     */
    @NonNull
    public final ImageView refresh;
    /**
     * 该变量代表 tab_local 布局内的右上角布局。
     *
     * @see R.id#righttoplayout righttoplayout
     */
    @NonNull
    public final LinearLayout righttoplayout;
    /**
     * 该变量代表顶栏的搜索框。
     *
     * @see R.id#search_box search_box
     */
    @NonNull
    public final EditText searchBox;
    /**
     * 该变量代表顶栏的搜索按钮。
     *
     * @see R.id#search_button search_button
     */
    @NonNull
    public final ImageView searchButton;
    /**
     * 该变量代表 tab_local 布局内的存储图标。
     *
     * @see R.id#storage_icon storage_icon
     */
    @NonNull
    public final ImageView storageIcon;
    /**
     * 该变量代表 tab_local 布局的顶栏。
     *
     * @see R.id#topbar topbar
     */
    @NonNull
    public final LinearLayout topbar;
    /**
     * 该变量代表文件列表的视图模式。
     *
     * @see R.id#view_type view_type
     */
    @NonNull
    public final ImageView viewType;

    /**
     * Reached only from bind, once every lookup has succeeded. The parameters are positional and
     * many share a type, so a call that swaps, say, poAiAnalysisText and poAiLibraryText compiles
     * but binds each field to the other view.
     */
    private TabLocalBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView listFile,
            @NonNull RecyclerView listPath, @NonNull ImageView order, @NonNull ImageView orderBy,
            @NonNull LinearLayout poAiAnalysis, @NonNull TextView poAiAnalysisText,
            @NonNull LinearLayout poAiLibrary, @NonNull TextView poAiLibraryText,
            @NonNull LinearLayout poInsertUm, @NonNull TextView poInsertUmText,
            @NonNull TextView poOnlinePv, @NonNull LinearLayout poSetAsUmBg,
            @NonNull TextView poSetAsUmBgText, @NonNull LinearLayout poSetAsWp,
            @NonNull TextView poSetAsWpText, @NonNull LinearLayout preOption,
            @NonNull LinearLayout preview, @NonNull LinearLayout pvDetail,
            @NonNull TextView pvDuration, @NonNull ImageView pvImage,
            @NonNull TextView pvModifyTime, @NonNull TextView pvResolution,
            @NonNull TextView pvSize, @NonNull TextView pvTitle,
            @NonNull TextView pvType, @NonNull MediaFloating pvVideo,
            @NonNull ImageView refresh, @NonNull LinearLayout righttoplayout,
            @NonNull EditText searchBox, @NonNull ImageView searchButton,
            @NonNull ImageView storageIcon, @NonNull LinearLayout topbar,
            @NonNull ImageView viewType) {
        // Stores each reference once; the fields are final, so a binding cannot be re-pointed at
        // another view tree later.
        this.rootView = rootView;
        this.listFile = listFile;
        this.listPath = listPath;
        this.order = order;
        this.orderBy = orderBy;
        this.poAiAnalysis = poAiAnalysis;
        this.poAiAnalysisText = poAiAnalysisText;
        this.poAiLibrary = poAiLibrary;
        this.poAiLibraryText = poAiLibraryText;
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
        this.pvVideo = pvVideo;
        this.refresh = refresh;
        this.righttoplayout = righttoplayout;
        this.searchBox = searchBox;
        this.searchButton = searchButton;
        this.storageIcon = storageIcon;
        this.topbar = topbar;
        this.viewType = viewType;
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the view bind received, whether it came from inflate or from a tree inflated
        // elsewhere.
        return rootView;
    }

    /**
     * Inflates with no parent and attaches nothing; the caller is responsible for adding getRoot
     * to a container.
     */
    @NonNull
    public static TabLocalBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so layout_ attributes on the root of tab_local are not
        // turned into layout params at inflation.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, since addView is called on it without
     * a check.
     */
    @NonNull
    public static TabLocalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is fixed at false so the inflater returns the layout root itself; the
        // parent is still used to size the root's layout params.
        View root = inflater.inflate(R.layout.tab_local, parent, false);
        // Attaching is done by hand after inflation, so root keeps pointing at the inflated layout
        // rather than the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookups happen after the optional addView; if one fails, the root has already been
        // added to the parent when the exception leaves this method.
        return bind(root);
    }

    /**
     * Works on any view tree whose root is a ConstraintLayout and that contains every id below,
     * not only one made by inflate.
     */
    @NonNull
    public static TabLocalBinding bind(@NonNull View rootView) {
        // Records the id being searched for, so the failure path can name it after leaving the
        // block.
        int id;
        // A failed lookup breaks out of this block and continues at the throw after it; the only
        // normal exit is the return at its end.
        missingId:
        {
            // Ids are searched alphabetically and the first miss ends the search. Example: if
            // refresh and view_type are both missing, the break comes at refresh and view_type is
            // never looked up.
            id = R.id.list_file;
            // Searches the descendants of rootView, excluding rootView itself; the result is cast
            // to RecyclerView at this assignment, so a view of another class throws
            // ClassCastException here.
            RecyclerView listFile = ViewBindings.findChildViewById(rootView, id);
            if (listFile == null) {
                break missingId;
            }

            id = R.id.list_path;
            RecyclerView listPath = ViewBindings.findChildViewById(rootView, id);
            if (listPath == null) {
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

            // The AI option items are looked up like the rest; each container and its text view
            // has its own id, and both must be present.
            id = R.id.po_ai_analysis;
            LinearLayout poAiAnalysis = ViewBindings.findChildViewById(rootView, id);
            if (poAiAnalysis == null) {
                break missingId;
            }

            id = R.id.po_ai_analysis_text;
            TextView poAiAnalysisText = ViewBindings.findChildViewById(rootView, id);
            if (poAiAnalysisText == null) {
                break missingId;
            }

            id = R.id.po_ai_library;
            LinearLayout poAiLibrary = ViewBindings.findChildViewById(rootView, id);
            if (poAiLibrary == null) {
                break missingId;
            }

            id = R.id.po_ai_library_text;
            TextView poAiLibraryText = ViewBindings.findChildViewById(rootView, id);
            if (poAiLibraryText == null) {
                break missingId;
            }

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

            // Same pattern for pv_video; as with every step, id is set first so a failure reports
            // this id.
            id = R.id.pv_video;
            // Typed as MediaFloating, so the view with id pv_video must be that class or a
            // subclass; otherwise the cast at this assignment throws instead of reaching the
            // missing-view path.
            MediaFloating pvVideo = ViewBindings.findChildViewById(rootView, id);
            if (pvVideo == null) {
                break missingId;
            }

            // Visibility does not matter to findViewById, so refresh must be in the layout even
            // when it is hidden at run time.
            id = R.id.refresh;
            ImageView refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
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

            id = R.id.topbar;
            LinearLayout topbar = ViewBindings.findChildViewById(rootView, id);
            if (topbar == null) {
                break missingId;
            }

            // Final lookup; passing it means all required views exist.
            id = R.id.view_type;
            ImageView viewType = ViewBindings.findChildViewById(rootView, id);
            if (viewType == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only here, after all children are found, so a
            // root of another class gets through every lookup and then throws ClassCastException.
            // The argument order must match the constructor's parameter order.
            return new TabLocalBinding((ConstraintLayout) rootView, listFile, listPath, order, orderBy,
                    poAiAnalysis, poAiAnalysisText, poAiLibrary, poAiLibraryText, poInsertUm, poInsertUmText,
                    poOnlinePv, poSetAsUmBg, poSetAsUmBgText, poSetAsWp, poSetAsWpText, preOption, preview,
                    pvDetail, pvDuration, pvImage, pvModifyTime, pvResolution, pvSize, pvTitle, pvType, pvVideo,
                    refresh, righttoplayout, searchBox, searchButton, storageIcon, topbar, viewType);
        }
        // Converts the failed numeric id into its full resource name, in the form
        // package:id/entry; for a missing refresh view the message ends in id/refresh. The String
        // reuses the label's name, which Java permits because labels live in a separate namespace.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown only when a required view is absent; it is unchecked, so callers of bind and
        // inflate are not forced to handle it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
