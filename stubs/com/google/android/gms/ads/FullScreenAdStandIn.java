// Stand-in helper, not an SDK class: what Google Mobile Ads' InterstitialAd and RewardedAd share here. A load
// answers on the main looper: the ad when a test called MobileAds.setTestFill(true), else "no fill" (code 3).
// show() plays the SDK's order on the main looper: onAdShowedFullScreenContent, onAdImpression, the paid event,
// the reward (rewarded ads), onAdDismissedFullScreenContent. An ad shows once; showing it again reports
// onAdFailedToShowFullScreenContent (code 1).
package com.google.android.gms.ads;

import java.util.function.Consumer;

public abstract class FullScreenAdStandIn {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(new AdapterResponseInfo("AdMob Network"));
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected FullScreenAdStandIn(String adUnitId) { this.adUnitId = adUnitId; }

    protected static void answerLoad(Runnable onFill, Consumer<LoadAdError> onNoFill) {
        MobileAds.post(() -> { if (MobileAds.testFill) onFill.run(); else onNoFill.accept(MobileAds.noFill()); });
    }

    public String getAdUnitId() { return adUnitId; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.paidListener = listener; }

    protected void present(Runnable reward) {
        boolean again = shown;
        shown = true;
        MobileAds.post(() -> {
            FullScreenContentCallback c = callback;
            if (again) {
                if (c != null) c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            if (c != null) { c.onAdShowedFullScreenContent(); c.onAdImpression(); }
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(1000, "USD"));
            if (reward != null) reward.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
