// Stand-in for Google's consent SDK ConsentFormListener: events of a ConsentForm, no-op by default. The ad-free
// flag is a boxed Boolean, so Java (Boolean) and Kotlin (Boolean) subclasses both override it.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {}
    public void onConsentFormOpened() {}
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {}
    public void onConsentFormError(String reason) {}
}
