// Stand-in for Google Mobile Ads' AdRequest and its Builder. No ads are targeted here, so keywords and
// network extras are accepted and not sent anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder addKeyword(String keyword) { return this; }
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
