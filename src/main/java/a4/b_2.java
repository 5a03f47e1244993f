package a4;

import android.content.Context;

import aboutpage.AboutPageBuilder;

/** The about page under the name AboutPageActivity builds it with. */
public class b_2 extends AboutPageBuilder {
    public b_2(Context context) {
        super(context);
    }
}
