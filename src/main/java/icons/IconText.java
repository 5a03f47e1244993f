package icons;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

public final class IconText {
    @StringRes
    public int resId = -1;
    public CharSequence text = null;

    public IconText(String str) {
        this.text = str;
    }

    public IconText(@StringRes int resId) {
        this.resId = resId;
    }

    /**
     * Always returns false, whether or not a view was given.
     */
    public static boolean hide(TextView view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public final String toString() {
        return toText();
    }

    /**
     * The text wins over the resource id. The resource is never resolved here; with neither set,
     * the result is "".
     */
    public final String toText() {
        if (text != null)
            return text.toString();

        if (resId != -1)
            return "StringRes:" + resId;

        return "";
    }
    
}
