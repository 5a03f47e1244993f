/*
 * Publishes at most one impression event per AdSession, under its context's session id, and starts
 * the session first if it is not running.
 */
package cylalix;

import bridge.EventPublisher;
import app.dialogs.AppUtilities;

public final class ImpressionTracker {
    public final AdSession session;

    public ImpressionTracker(AdSession session) {
        this.session = session;
    }

    public final void trackImpression() {
        AdSession adSession = this.session;
        AppUtilities.checkSessionNotFinished(adSession);
        AppUtilities.checkImpressionAllowed(adSession);
        boolean z = false;
        if (adSession.started && !adSession.finished) {
            z = true;
        }
        // Start the session if it is not running yet; a failure here is ignored.
        if (!z) {
            try {
                adSession.startSession();
            } catch (Exception unused) {
            }
        }
        // Re-reads the state because a failed startSession is swallowed. If the session still is
        // not running, nothing is published and no error is raised.
        boolean z2 = adSession.started && !adSession.finished;
        if (z2) {
            // The flag is set only after publishing, so a second call on a running session throws.
            if (!adSession.impressionSent) {
                EventPublisher.publish(adSession.adSessionContext.getSessionId(), "publishImpressionEvent");
                adSession.impressionSent = true;
            } else {
                throw new IllegalStateException("Impression event can only be sent once");
            }
        }
    }
}
