package assets;

import android.graphics.Bitmap;

/** An image used by an animation, with its loaded bitmap. */
public class ImageAsset {
    public Bitmap bitmap;
}
