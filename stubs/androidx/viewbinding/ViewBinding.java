/*
 * Stand-in for androidx.viewbinding (not served by any registry): small, called members only.
 */
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one layout; the generated bindings narrow getRoot()'s type. */
public interface ViewBinding {
    /** The outermost view of the bound layout. */
    View getRoot();
}
