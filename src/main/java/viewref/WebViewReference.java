/*
 * Holds a WebView weakly, so garbage collection can still reclaim it.
 */
package viewref;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewReference extends WeakReference<WebView> {

    public WebViewReference (final WebView referent) {
        super(referent);
    }
}
