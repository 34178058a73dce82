/*
 * Wraps the act_share layout, whose only bound view is its root FrameLayout. That root is exposed
 * both as fullscreen and through getRoot. bind does no child searches, so it cannot fail because a
 * view is missing.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.dorrivan.ufile.R;

public final class ActShareBinding implements ViewBinding {
    public final FrameLayout fullscreen;
    private final FrameLayout rootView;

    private ActShareBinding(FrameLayout rootView, FrameLayout fullscreen) {
        this.rootView = rootView;
        this.fullscreen = fullscreen;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActShareBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActShareBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.act_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActShareBinding bind(View rootView) {
        // There is no lookup here that would fail first on a null root, so null is rejected
        // explicitly; a root that is not a FrameLayout still fails at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        FrameLayout fullscreen = (FrameLayout) rootView;
        return new ActShareBinding((FrameLayout) rootView, fullscreen);
    }
}
