/*
 * Keeps one loaded AdMob rewarded ad for a fixed unit and placement, and shows it with reward and
 * dismissal callbacks. reloadAds builds a keyword-tagged request, optionally non-personalized, and
 * posts the load to the main looper; the constructor calls it once. A successful load stores the
 * ad and attaches the shared full-screen callback and a paid-event listener. show records the
 * caller's dismissal callback and sets is_rewarded when the reward fires. On dismissal that
 * callback runs only if a reward was earned, then the state is reset and the next load starts.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.sylerel.medical.app.ads.AdsManager;
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.utils.analytics.TrackerUtils;
import com.jalnevo.dictionaries.dictionary16.R;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.dictionary.search.AppConstants;
import app.dictionary.search.AppExecutors;

public class RewardedAdsHelperAdMob implements RewardedAdsHelper {
    private static final String TAG = "RewardedAdsHelperAdMob";
    /**
     * Built once and reused for every loaded ad, so its dismissal reload always uses the context
     * given to the constructor.
     */
    private final FullScreenContentCallback fullScreenContentCallback;
    /**
     * Reset to false at each show call and set true from the reward listener; the dismissal
     * handler reads it.
     */
    private boolean is_rewarded = false;
    private final String m_unitId;
    private final AdsManager.Companion.Place m_place;
    private RewardedAd m_rewardedAd;
    @NonNull
    private Function0<Unit> onAdDismissed = new NullCallbackFunction(0);

    public RewardedAdsHelperAdMob(Context context, String m_unitId, AdsManager.Companion.Place place) {
        this.m_unitId = m_unitId;
        this.m_place = place;
        this.fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                int i = AppConstants.APP_CONSTANT;
                // The caller's callback is skipped when the user dismisses the ad before earning
                // the reward.
                if (RewardedAdsHelperAdMob.this.is_rewarded) {
                    RewardedAdsHelperAdMob.this.onAdDismissed.invoke();
                }
                RewardedAdsHelperAdMob.this.onAdDismissed = new NullCallbackFunction(0);
                RewardedAdsHelperAdMob.this.m_rewardedAd = null;
                RewardedAdsHelperAdMob.this.reloadAds(context);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Objects.toString(adError);
                int i = AppConstants.APP_CONSTANT;
                // A failed show clears the ad and drops the callback without invoking it or
                // starting a new load, so show returns false until reloadAds is called again.
                RewardedAdsHelperAdMob.this.m_rewardedAd = null;
                RewardedAdsHelperAdMob.this.onAdDismissed = new NullCallbackFunction(0);
                TrackerUtils.rewarded_ads_failed(TrackerUtils.NETWORKS.ADMOB, adError.getCode());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                int i = AppConstants.APP_CONSTANT;
            }
        };
        reloadAds(context);
    }

    private void loadAd(Context context, AdRequest adRequest) {
        RewardedAd.load(context, this.m_unitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                loadAdError.getMessage();
                int i = AppConstants.APP_CONSTANT;
                // A failed load only clears the ad and schedules no retry, so another reloadAds
                // call is needed before show can succeed.
                RewardedAdsHelperAdMob.this.m_rewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                RewardedAdsHelperAdMob.this.m_rewardedAd = rewardedAd;
                RewardedAdsHelperAdMob.this.m_rewardedAd.setFullScreenContentCallback(RewardedAdsHelperAdMob.this.fullScreenContentCallback);
                RewardedAdsHelperAdMob.this.m_place.name();
                int i = AppConstants.APP_CONSTANT;
                rewardedAd.setOnPaidEventListener(new PaidEventListener(rewardedAd, 0));
            }
        });
        int i = AppConstants.APP_CONSTANT;
    }

    @Override
    public AdsManager.Companion.Place getPlace() {
        return this.m_place;
    }

    public void reloadAds(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // As in the interstitial helper, keywords are split on commas without trimming.
        String[] split = context.getResources().getString(R.string.adsKeywords).split(",");
        for (String keyword : split) {
            builder.addKeyword(keyword);
        }
        AdRequest adRequest;
        if (StaticData.getNonPersonalizedAdsStatus()) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        } else {
            adRequest = builder.build();
        }
        AppExecutors.getInstance().getClass();
        new Handler(Looper.getMainLooper()).post(() -> loadAd(context, adRequest));
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull Function1<? super com.sylerel.medical.app.ads.adsnetworks.base.RewardItem, Unit> function, @NonNull Function0<Unit> onAdDismissed) {
        // is_rewarded is cleared before the null check, so even a call that returns false resets
        // it.
        this.is_rewarded = false;
        if (this.m_rewardedAd == null) {
            return false;
        }
        this.onAdDismissed = onAdDismissed;
        // The reward listener wraps the SDK reward in the app's RewardItem, passing its amount and
        // type, before marking the ad as rewarded.
        this.m_rewardedAd.show(activity, rewardItem -> {
            function.invoke(new com.sylerel.medical.app.ads.adsnetworks.base.RewardItem(rewardItem.getAmount(), rewardItem.getType()));
            this.is_rewarded = true;
        });
        return true;
    }
}
