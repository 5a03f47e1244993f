/*
 * Holds a View weakly, so garbage collection can reclaim it.
 */
package viewref;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewReference extends WeakReference<View> {

    public ViewReference (final View referent) {
        super(referent);
    }
}
