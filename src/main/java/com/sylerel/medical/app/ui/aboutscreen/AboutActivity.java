/*
 * Adds one item labelled "Consent Form" to the about page built by AboutPageActivity; tapping it
 * runs ConsentFormClickListener with this activity and request code REQUEST_NONE, which is 0.
 */
package com.sylerel.medical.app.ui.aboutscreen;

import aboutpage.AboutItem;
import aboutpage.AboutPageBuilder;

import cylavik.AboutPageActivity;
import cylavik.ConsentFormClickListener;

import com.google.ads.consent.ConsentForm;

public class AboutActivity extends AboutPageActivity {
    private static final int REQUEST_NONE = 0;

    public ConsentForm consentForm;

    @Override
    public final void configureAboutPage(final AboutPageBuilder builder) {
        AboutItem consent = new AboutItem();
        consent.text = "Consent Form";
        consent.onClickAction = new ConsentFormClickListener(this, REQUEST_NONE);
        builder.addItem(consent);
    }


}
