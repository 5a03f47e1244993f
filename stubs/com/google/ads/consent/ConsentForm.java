// Stand-in for Google's consent SDK ConsentForm (no web form here). load() reports onConsentFormLoaded, show()
// onConsentFormOpened (onConsentFormError if not loaded), on the main looper. The user's answer is a test's own
// call: closeShownForm(status, adFree) stores the status and calls onConsentFormClosed.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.net.URL;

public class ConsentForm {
    private static ConsentForm shownForm;
    private final Context context;
    private final ConsentFormListener listener;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context.getApplicationContext();
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() {};
    }

    public void load() {
        post(() -> { loaded = true; listener.onConsentFormLoaded(); });
    }

    public void show() {
        if (!loaded) {
            post(() -> listener.onConsentFormError("Consent form is not ready to be displayed."));
            return;
        }
        shownForm = this;
        post(listener::onConsentFormOpened);
    }

    public boolean isShowing() { return shownForm == this; }

    /** Test hook: the user closes the shown form with this answer; false if no form is showing. */
    public static boolean closeShownForm(ConsentStatus status, boolean adFree) {
        ConsentForm form = shownForm;
        if (form == null) return false;
        shownForm = null;
        ConsentInformation.getInstance(form.context).setConsentStatus(status);
        form.listener.onConsentFormClosed(status, adFree);
        return true;
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) { this.context = context; }

        public Builder withListener(ConsentFormListener listener) { this.listener = listener; return this; }

        public Builder withPersonalizedAdsOption() { return this; }

        public Builder withNonPersonalizedAdsOption() { return this; }

        public Builder withAdFreeOption() { return this; }

        public ConsentForm build() { return new ConsentForm(this); }
    }
}
