/*
 * Sends an AdMob paid event to revenue tracking and uses kind to decide how to read target. Kind 0
 * treats target as a RewardedAd and reports its value here. Any other kind passes the event to
 * AdsBannerAdMobHelper.reportAdValue, with target cast to that helper.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob;

import app.dialogs.AppUtilities;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.sylerel.medical.app.utils.analytics.TrackerUtils;

public final class PaidEventListener implements OnPaidEventListener {
    public final int kind;
    public final Object target;

    /**
     * The target must match the kind: a RewardedAd for 0 and an AdsBannerAdMobHelper otherwise. A
     * mismatch makes the cast in onPaidEvent throw ClassCastException.
     */
    public PaidEventListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        switch (this.kind) {
            case 0:
                RewardedAd rewardedAd = (RewardedAd) this.target;
                try {
                    // Micros become currency units, so 250000 gives 0.25. Nothing is reported when
                    // the response names no loaded adapter, and failures are logged, not thrown.
                    double valueMicros = ((double) adValue.getValueMicros()) / 1000000.0d;
                    String currencyCode = adValue.getCurrencyCode();
                    String adUnitId = rewardedAd.getAdUnitId();
                    AdapterResponseInfo loadedAdapterResponseInfo = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
                    if (loadedAdapterResponseInfo != null) {
                        TrackerUtils.ad_impression_custom_revenue(TrackerUtils.NETWORKS.ADMOB, loadedAdapterResponseInfo.getAdSourceName(), adUnitId, TrackerUtils.AD_FORMAT.REWARDED, valueMicros, currencyCode);
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    AppUtilities.logException(e);
                    return;
                }
            default:
                AdsBannerAdMobHelper.reportAdValue((AdsBannerAdMobHelper) this.target, adValue);
                return;
        }
    }
}
