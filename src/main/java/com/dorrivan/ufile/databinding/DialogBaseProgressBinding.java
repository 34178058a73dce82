/*
 * Binds the dialog_base_progress layout, a ConstraintLayout root holding a ProgressBar and an
 * AppCompatTextView. bind finds the two children in order and creates the binding only when both
 * exist; otherwise it throws and names the missing one.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class DialogBaseProgressBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ProgressBar progressBar;
    public final AppCompatTextView text;

    /**
     * Reached only from bind, once both children are known to be non-null.
     */
    private DialogBaseProgressBinding(ConstraintLayout rootView, ProgressBar progressBar, AppCompatTextView text) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.text = text;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogBaseProgressBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used for layout parameters only; the view is attached by hand, and only when
     * attachToParent is true.
     */
    public static DialogBaseProgressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_base_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * progress_bar is checked before text, so a layout missing both reports progress_bar. The root
     * is cast to ConstraintLayout only after both lookups succeed.
     */
    public static DialogBaseProgressBinding bind(View rootView) {
        int id = R.id.progress_bar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null) {
            id = R.id.text;
            AppCompatTextView text = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (text != null) {
                return new DialogBaseProgressBinding((ConstraintLayout) rootView, progressBar, text);
            }
        }
        // id still holds the ID of the failed lookup, which getResourceName turns into a readable
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
