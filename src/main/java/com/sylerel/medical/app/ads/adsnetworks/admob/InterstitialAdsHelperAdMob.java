/*
 * Keeps at most one loaded AdMob interstitial for a fixed ad unit and shows it on request. The
 * constructor starts the first load. requestNewInterstitial builds a keyword-tagged request,
 * optionally flagged for non-personalized ads, and posts the load to the main looper. The load
 * callback either stores the ad in m_interstitialAds, which isReady tests, or clears it and
 * retries after 30 seconds. show attaches a callback that clears the ad, runs the caller's
 * continuation and starts the next load when the ad is dismissed or fails to show, and it routes
 * paid events to revenue tracking.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.dialogs.AppUtilities;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.sylerel.medical.app.ads.adsnetworks.base.InterstitialAdsHelper;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.utils.analytics.TrackerUtils;
import com.jalnevo.dictionaries.dictionary16.R;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.dictionary.search.AppConstants;
import app.dictionary.search.AppExecutors;

public class InterstitialAdsHelperAdMob implements InterstitialAdsHelper {
    private static final String TAG = "InterstAdsHelperAdMob";
    private final String adUnitId;
    /**
     * Null means no ad is ready. A successful load sets it, and a failed load, a dismissal or a
     * failed show clears it.
     */
    private InterstitialAd m_interstitialAds = null;

    /**
     * Loading begins at once, so the helper can become ready some time after construction without
     * any further call.
     */
    public InterstitialAdsHelperAdMob(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        requestNewInterstitial(context);
    }

    private void loadAd(Context context, AdRequest adRequest) {
        InterstitialAd.load(context, this.adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                loadAdError.getMessage();
                int i = AppConstants.APP_CONSTANT;
                // Clearing here keeps isReady false until the retry, 30 s later, loads an ad.
                InterstitialAdsHelperAdMob.this.m_interstitialAds = null;
                new Handler(Looper.getMainLooper()).postDelayed(() -> requestNewInterstitial(context), 30000);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                InterstitialAdsHelperAdMob.this.m_interstitialAds = interstitialAd;
                int i = AppConstants.APP_CONSTANT;
            }
        });
    }

    /**
     * Divides the paid value by one million to turn micros into currency units, so 1500000 micros
     * gives 1.5. It reports that with the ad unit and the loaded adapter's source name. The event
     * is tracked only when the response names a loaded adapter, and any exception is logged rather
     * than thrown.
     */
    private void handlePaidEvent(AdValue adValue) {
        try {
            double valueMicros = ((double) adValue.getValueMicros()) / 1000000.0d;
            String currencyCode = adValue.getCurrencyCode();
            String adUnitId = this.m_interstitialAds.getAdUnitId();
            AdapterResponseInfo loadedAdapterResponseInfo = this.m_interstitialAds.getResponseInfo().getLoadedAdapterResponseInfo();
            if (loadedAdapterResponseInfo != null) {
                TrackerUtils.ad_impression_custom_revenue(TrackerUtils.NETWORKS.ADMOB, loadedAdapterResponseInfo.getAdSourceName(), adUnitId, TrackerUtils.AD_FORMAT.INTERSTITIAL, valueMicros, currencyCode);
            }
        } catch (Throwable e) {
            AppUtilities.logException(e);
        }
    }

    private void requestNewInterstitial(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Keywords come from a comma-separated string resource split without trimming, so "a, b"
        // yields "a" and " b".
        String[] split = context.getResources().getString(R.string.adsKeywords).split(",");
        for (String keyword : split) {
            builder.addKeyword(keyword);
        }
        AdRequest adRequest;
        // When the non-personalized status is set, the "npa"="1" network extra asks AdMob for
        // non-personalized ads.
        if (StaticData.getNonPersonalizedAdsStatus()) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        } else {
            adRequest = builder.build();
        }
        AppExecutors.getInstance().getClass();
        // The load itself runs on the main thread, whatever thread called this method.
        new Handler(Looper.getMainLooper()).post(() -> loadAd(context, adRequest));
    }

    @Override
    public boolean isReady() {
        return this.m_interstitialAds != null;
    }

    @Override
    public boolean show(Activity activity, Function0<Unit> afterFullscreenShow) {
        // Returns false without showing when no ad is loaded, so in that case the caller must run
        // its own continuation.
        if (!isReady()) {
            return false;
        }
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                int i = AppConstants.APP_CONSTANT;
                TrackerUtils.ad_click_custom_fullscreen(TrackerUtils.NETWORKS.ADMOB);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                int i = AppConstants.APP_CONSTANT;
                // The ad is cleared before the continuation runs, so isReady is already false
                // inside it. The next load starts only after the continuation returns.
                InterstitialAdsHelperAdMob.this.m_interstitialAds = null;
                afterFullscreenShow.invoke();
                InterstitialAdsHelperAdMob.this.requestNewInterstitial(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Objects.toString(adError);
                int i = AppConstants.APP_CONSTANT;
                // A failed show drops the ad; the caller's continuation still runs, once, and a
                // fresh load starts after it.
                InterstitialAdsHelperAdMob.this.m_interstitialAds = null;
                TrackerUtils.fullscreen_ads_failed(TrackerUtils.NETWORKS.ADMOB, adError.getCode());
                afterFullscreenShow.invoke();
                InterstitialAdsHelperAdMob.this.requestNewInterstitial(activity);
            }

            @Override
            public void onAdImpression() {
                int i = AppConstants.APP_CONSTANT;
                TrackerUtils.ad_impression_custom_fullscreen(TrackerUtils.NETWORKS.ADMOB);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                int i = AppConstants.APP_CONSTANT;
            }
        };
        this.m_interstitialAds.setFullScreenContentCallback(callback);
        this.m_interstitialAds.show(activity);
        this.m_interstitialAds.setOnPaidEventListener(adValue -> handlePaidEvent(adValue));
        return true;
    }
}
