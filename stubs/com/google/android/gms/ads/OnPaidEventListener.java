// Stand-in for Google Mobile Ads' OnPaidEventListener: told the revenue of each impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
