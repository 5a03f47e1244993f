// Stand-in for the AdColony mediation adapter of Google Mobile Ads: holds the one AdColonyAppOptions it uses.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public final class AdColonyMediationAdapter {
    private static final AdColonyAppOptions APP_OPTIONS = new AdColonyAppOptions();

    private AdColonyMediationAdapter() {}

    public static AdColonyAppOptions getAppOptions() { return APP_OPTIONS; }
}
