// Stand-in for Google Mobile Ads' AdapterResponseInfo: the ad source that served a filled ad.
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    private final String adSourceName;

    public AdapterResponseInfo(String adSourceName) { this.adSourceName = adSourceName; }

    public String getAdSourceName() { return adSourceName; }
}
