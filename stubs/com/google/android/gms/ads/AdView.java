// Stand-in for Google Mobile Ads' AdView: a banner View. loadAd answers "no fill" (code 3) unless a test called
// MobileAds.setTestFill(true); a filled banner shows a small coloured box reading "Ad", calls onAdLoaded, and
// onAdImpression plus a paid event once it is in a window. Callbacks come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressed, destroyed;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) { setMinimumHeight(size.getHeightInPixels(getContext())); }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener listener) { this.adListener = listener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.paidListener = listener; }

    /** Null until an ad has loaded. */
    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (destroyed) return;
            if (!MobileAds.testFill) {
                if (adListener != null) adListener.onAdFailedToLoad(MobileAds.noFill());
                return;
            }
            removeAllViews();
            TextView box = new TextView(getContext());
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.WHITE);
            box.setBackgroundColor(Color.rgb(0x42, 0x85, 0xF4));
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            responseInfo = new ResponseInfo(new AdapterResponseInfo("AdMob Network"));
            impressed = false;
            if (adListener != null) adListener.onAdLoaded();
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::reportImpression);
    }

    private void reportImpression() {
        if (destroyed || impressed || responseInfo == null || !isAttachedToWindow()) return;
        impressed = true;
        if (adListener != null) adListener.onAdImpression();
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(1000, "USD"));
    }

    /** No refresh timer runs here, so pause and resume have nothing to stop or restart. */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
