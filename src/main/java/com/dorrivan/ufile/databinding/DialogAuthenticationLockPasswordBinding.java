/*
 * Holds typed references to the views of the dialog_authentication_lock_password layout. Under a
 * LinearLayout root these are two TextView buttons, an EditText, a GridLayout, ten digit
 * TextViews, two FrameLayout keys and two labels. bind looks up all eighteen children in one fixed
 * nested chain and constructs the binding only at the innermost level, once every reference is
 * known to be non-null. A missing view stops the chain at once, and the exception names that view.
 */
package com.dorrivan.ufile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorrivan.ufile.R;

public final class DialogAuthenticationLockPasswordBinding implements ViewBinding {
    /**
     * Unlike the other buttons, btnCancel and btnOk are plain TextViews; the binding adds no click
     * behaviour, which callers must set themselves.
     */
    public final TextView btnCancel;
    public final TextView btnOk;
    public final EditText etPassword;
    /**
     * The GridLayout that is bound as a container in its own right, separately from the digit
     * keys.
     */
    public final GridLayout key;
    /**
     * key0 to key9 are all bound as TextView, so changing any of them in the layout to another
     * view type makes its cast in bind fail.
     */
    public final TextView key0;
    public final TextView key1;
    public final TextView key2;
    public final TextView key3;
    public final TextView key4;
    public final TextView key5;
    public final TextView key6;
    public final TextView key7;
    public final TextView key8;
    public final TextView key9;
    /**
     * keyDel and keyOk are FrameLayouts rather than TextViews, and their types in the layout must
     * match these fields.
     */
    public final FrameLayout keyDel;
    public final FrameLayout keyOk;
    public final TextView tvHint;
    public final TextView tvTitle;
    /**
     * Typed as LinearLayout, so bind casts the inflated root to that class when it builds the
     * binding.
     */
    private final LinearLayout rootView;

    /**
     * Private: the only caller is bind, after all eighteen lookups have succeeded.
     */
    private DialogAuthenticationLockPasswordBinding(LinearLayout rootView, TextView btnCancel, TextView btnOk, EditText etPassword, GridLayout key, TextView key0, TextView key1, TextView key2, TextView key3, TextView key4, TextView key5, TextView key6, TextView key7, TextView key8, TextView key9, FrameLayout keyDel, FrameLayout keyOk, TextView tvHint, TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.etPassword = etPassword;
        this.key = key;
        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.keyDel = keyDel;
        this.keyOk = keyOk;
        this.tvHint = tvHint;
        this.tvTitle = tvTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates detached and with no parent, so the root keeps only the layout parameters declared
     * in its own XML.
     */
    public static DialogAuthenticationLockPasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToParent set to false and then adds the view itself when asked. parent
     * may be null only when attachToParent is false.
     */
    public static DialogAuthenticationLockPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_authentication_lock_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No cast of the root happens until the final step, so a root that is not a LinearLayout only
     * fails after every lookup has succeeded.
     */
    public static DialogAuthenticationLockPasswordBinding bind(View rootView) {
        // id is reassigned before every lookup, so when the chain breaks it still holds the ID
        // that failed.
        int id = R.id.btn_cancel;
        TextView btnCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (btnCancel != null) {
            id = R.id.btn_ok;
            TextView btnOk = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnOk != null) {
                id = R.id.et_password;
                EditText etPassword = (EditText) ViewBindings.findChildViewById(rootView, id);
                if (etPassword != null) {
                    id = R.id.key;
                    GridLayout key = (GridLayout) ViewBindings.findChildViewById(rootView, id);
                    if (key != null) {
                        // Digit keys are checked in order from key_0 to key_9. If key_5 is absent,
                        // key_0 to key_4 are found and id is R.id.key_5 when the exception is
                        // thrown.
                        id = R.id.key_0;
                        TextView key0 = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (key0 != null) {
                            id = R.id.key_1;
                            TextView key1 = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (key1 != null) {
                                id = R.id.key_2;
                                TextView key2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (key2 != null) {
                                    id = R.id.key_3;
                                    TextView key3 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (key3 != null) {
                                        id = R.id.key_4;
                                        TextView key4 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (key4 != null) {
                                            id = R.id.key_5;
                                            TextView key5 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (key5 != null) {
                                                id = R.id.key_6;
                                                TextView key6 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (key6 != null) {
                                                    id = R.id.key_7;
                                                    TextView key7 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (key7 != null) {
                                                        id = R.id.key_8;
                                                        TextView key8 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (key8 != null) {
                                                            id = R.id.key_9;
                                                            TextView key9 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (key9 != null) {
                                                                // The two FrameLayout keys come after all ten
                                                                // digits, so a layout that lacks both a digit and
                                                                // key_del reports the digit.
                                                                id = R.id.key_del;
                                                                FrameLayout keyDel = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                if (keyDel != null) {
                                                                    id = R.id.key_ok;
                                                                    FrameLayout keyOk = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                    if (keyOk != null) {
                                                                        // The two labels are checked last; tvTitle failing
                                                                        // means all sixteen earlier views were found.
                                                                        id = R.id.tv_hint;
                                                                        TextView tvHint = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                        if (tvHint != null) {
                                                                            id = R.id.tv_title;
                                                                            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (tvTitle != null) {
                                                                                // The only success path: every argument has passed
                                                                                // its own null check in the enclosing chain.
                                                                                return new DialogAuthenticationLockPasswordBinding((LinearLayout) rootView, btnCancel, btnOk, etPassword, key, key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyDel, keyOk, tvHint, tvTitle);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from whichever level failed. The message shows the full resource name of that
        // single view, not a list of every missing one.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
