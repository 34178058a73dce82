// Stand-in for androidx.viewbinding:viewbinding (not served): finds a binding's views by id below the root.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == id) {
                @SuppressWarnings("unchecked") T found = (T) child;
                return found;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = findChildViewById(group.getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
