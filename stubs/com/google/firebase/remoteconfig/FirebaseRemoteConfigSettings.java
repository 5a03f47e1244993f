// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the fetch timeout (no server is reached here).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private final long fetchTimeoutInSeconds;

    private FirebaseRemoteConfigSettings(long fetchTimeoutInSeconds) { this.fetchTimeoutInSeconds = fetchTimeoutInSeconds; }

    public long getFetchTimeoutInSeconds() { return fetchTimeoutInSeconds; }

    /**
     * Unlike Firebase's Builder, this one has no setMinimumFetchIntervalInSeconds.
     */
    public static class Builder {
        private long fetchTimeoutInSeconds = 60;

        public Builder setFetchTimeoutInSeconds(long seconds) { fetchTimeoutInSeconds = seconds; return this; }

        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(fetchTimeoutInSeconds); }
    }
}
