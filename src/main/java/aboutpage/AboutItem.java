package aboutpage;

import android.content.Intent;
import android.view.View;

import mehdi.sakout.aboutpage.Element;

/**
 * An about-page item by the names the about screens fill: the title a or text, the icon b and its
 * tint colour c (0 = none), and on a tap the intent d or onClickAction.
 */
public class AboutItem extends Element {
    public String a;
    public String text;
    public int b;
    public int c;
    public Intent d;
    public View.OnClickListener onClickAction;

    @Override
    public String getTitle() {
        return text != null ? text : a;
    }

    @Override
    public Integer getIconDrawable() {
        return b != 0 ? b : null;
    }

    @Override
    public Integer getIconTint() {
        return c != 0 ? c : null;
    }

    @Override
    public Intent getIntent() {
        return d;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return onClickAction;
    }
}
