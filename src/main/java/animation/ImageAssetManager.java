/*
 * Keeps the Lottie image assets, keyed by id, together with the host view's context and a folder
 * path that ends in a slash. The constructor needs the drawable callback to be a View. Otherwise
 * it logs a warning, uses a new empty map and leaves context null. setBitmap swaps an asset's
 * bitmap under a static lock that every instance shares.
 */
package animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;

import java.util.HashMap;
import java.util.Map;

import logging.WarningLog;

public final class ImageAssetManager {


    /*
        This can be called from different threads so anything that modifies this
        must be synchronized.
     */
    public final Map<String, LottieImageAsset> imageAssets;
    /**
     * Static, so calls on different instances are serialized against each other too.
     */
    public static final Object lock = new Object();
    @Nullable public final Context context;
    public final String imageFolder;

    public ImageAssetManager(Drawable.Callback callback, String imageFolder, ImageAssetDelegate delegate,
                             Map<String, LottieImageAsset> imageAssets) {
        // Adds a trailing slash so that folder plus file name joins cleanly, e.g. "images" becomes
        // "images/". A null or empty folder is left as is.
        if (!TextUtils.isEmpty(imageFolder) && imageFolder.charAt(imageFolder.length() - 1) != '/') {
            imageFolder = imageFolder + '/';
        }
        this.imageFolder = imageFolder;
        if (!(callback instanceof View)) {
            WarningLog.warn("LottieDrawable must be inside of a view for images to work.");
            // Without a View there is no Context, so the caller's map is ignored.
            this.imageAssets = new HashMap<>();
            context = null;
            return;
        }
        context = ((View) callback).getContext();
        this.imageAssets = imageAssets;
    }

    public void setBitmap(String id, @Nullable Bitmap bitmap) {
        synchronized (lock) {
            // The id must be a key in the map. For an unknown id, get returns null and this call
            // throws NullPointerException.
            imageAssets.get(id).setBitmap(bitmap);
        }
    }
}
