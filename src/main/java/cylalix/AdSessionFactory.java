package cylalix;

import android.view.View;

import callbacks.AdCallback;
import core.AppLog;

public abstract class AdSessionFactory implements AdCallback {

    /**
     * Throws unless the OM SDK is activated, so no session exists before activation.
     */
    public static AdSession createSession(AdSessionContext adSessionContext, Partner partner) {
        if (AppLog.cylaLix.activated) {
            return new AdSession(adSessionContext, partner);
        }
        throw new IllegalStateException("Method called before OM SDK activation");
    }

    public abstract void registerView(View view, MediaEvents mediaEvents);

    /**
     * Does nothing by default.
     */
    public void setDuration(long j) {
    }
}
