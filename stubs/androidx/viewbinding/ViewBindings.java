/*
 * Stand-in for androidx.viewbinding (not served by any registry): small, called members only.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Lookup used by generated binding classes. */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Finds the view with the given id among the descendants of {@code rootView}; the root itself
     * is not a candidate. Returns null when {@code rootView} is not a ViewGroup or no descendant
     * carries the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
