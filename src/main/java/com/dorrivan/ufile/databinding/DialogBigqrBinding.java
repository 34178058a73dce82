/*
 * Binds the dialog_bigqr layout, whose FrameLayout root holds a single ImageView. bind performs
 * one lookup and either returns the binding or throws an exception naming that view.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class DialogBigqrBinding implements ViewBinding {
    public final ImageView bigqr;
    private final FrameLayout rootView;

    private DialogBigqrBinding(FrameLayout rootView, ImageView bigqr) {
        this.rootView = rootView;
        this.bigqr = bigqr;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static DialogBigqrBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because the view is then added to it
     * directly.
     */
    public static DialogBigqrBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_bigqr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With only one view to find there is no chain. A null result throws at once, and only after a
     * successful lookup is the root cast to FrameLayout.
     */
    public static DialogBigqrBinding bind(View rootView) {
        int id = R.id.bigqr;
        ImageView bigqr = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (bigqr == null) {
            // id is the bigqr ID here, so the message always names that view.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return new DialogBigqrBinding((FrameLayout) rootView, bigqr);
    }
}
