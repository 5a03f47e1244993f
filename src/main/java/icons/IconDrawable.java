package icons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import holders.ImageHolder;
import render.FontIconDrawable;
import typeface.IconSpec;

public final class IconDrawable extends ImageHolder {
    public IconSpec iconSpec = null;

    public IconDrawable(@DrawableRes int drawableId) {
        super(drawableId);
    }

    public IconDrawable(FontAwesome.Icon icon) {
        iconSpec = icon;
    }

    /**
     * A null holder gives null. A holder with neither an icon nor a resource (drawableRes -1) also
     * gives null.
     */
    public static Drawable createDrawable(IconDrawable importantPerson, Context context, @ColorInt int color, boolean tint) {
        if (importantPerson == null)
            return null;

        Drawable result = null;

        if (importantPerson.iconSpec != null) {
            final FontIconDrawable icon = new FontIconDrawable(context, importantPerson.iconSpec);
            result = icon;
            icon.colors = ColorStateList.valueOf(color);
            icon.updateColor();

            // 24dp is converted to pixels. At density 2.0 that gives 48px, so the bounds become
            // 48x48.
            final int sizeDp = 24;
            int mSizeY = sizeDp;
            int mSizeX = sizeDp;

            mSizeX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSizeX, icon.context.getResources().getDisplayMetrics());
            icon.sizeX = mSizeX;
            mSizeY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSizeY, icon.context.getResources().getDisplayMetrics());
            icon.sizeY = mSizeY;
            icon.setBounds(0, 0, icon.sizeX, icon.sizeY);
            icon.invalidateSelf();

            // The value is truncated to int, so 1dp at density 0.75 gives a contour width of 0.
            final int contourWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, icon.context.getResources().getDisplayMetrics());
            icon.setContourWidth(contourWidthPx);
        } else if (importantPerson.drawableRes != -1) {
            result = AppCompatResources.getDrawable(context, importantPerson.drawableRes);
        }

        // Plain drawables are tinted; font icons already carry the color.
        if (result != null && tint && importantPerson.iconSpec == null) {
            // mutate first, so the color filter does not change other drawables loaded from the
            // same resource.
            result = result.mutate();
            result.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        return result;
    }

}
