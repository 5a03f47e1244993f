/*
 * Builds an AdSession only after MeasurementSdk.activated is set, and throws IllegalStateException
 * otherwise; subclasses supply view registration.
 */
package cylalix;

import android.view.View;

import callbacks.AdCallback;

public abstract class AdSessionFactory implements AdCallback {

    public static AdSession createSession(AdSessionContext adSessionContext, Partner partner) {
        if (MeasurementSdk.activated) {
            return new AdSession(adSessionContext, partner);
        }
        throw new IllegalStateException("Method called before OM SDK activation");
    }

    public abstract void registerView(View view, MediaEvents mediaEvents);

    public void setDuration(long j) {
    }
}
