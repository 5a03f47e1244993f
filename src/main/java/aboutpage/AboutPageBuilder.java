package aboutpage;

import android.content.Context;
import android.view.View;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

/**
 * The about-page library's page under the names the about screens use: c is the page's view, which
 * the screen fills with the description d and the image e; f lays the items out right to left.
 */
public class AboutPageBuilder extends AboutPage {
    public View c;
    public String d;
    public int e;
    public boolean f;

    public AboutPageBuilder(Context context) {
        super(context);
        c = create();
    }

    public void a(AboutItem item) {
        addItem(item);
    }

    @Override
    public AboutPage addItem(Element element) {
        isRTL(f);
        return super.addItem(element);
    }
}
