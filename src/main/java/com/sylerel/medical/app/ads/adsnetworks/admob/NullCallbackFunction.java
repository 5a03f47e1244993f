/*
 * A do-nothing callback whose invoke returns null for every kind; only kinds other than 0 read a
 * config value first.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob;

import kotlin.jvm.functions.Function0;

import config.AppConfig;

public final class NullCallbackFunction implements Function0 {
    public final int kind;

    /**
     * Kind 0 is the form the rewarded helper uses as its empty dismissal callback.
     */
    public NullCallbackFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                {
                    int value = AppConfig.CONFIG_VALUE;
                    return null;
                }
        }
    }
}
