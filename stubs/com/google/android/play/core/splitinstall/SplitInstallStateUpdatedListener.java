// Stand-in for Play Core's SplitInstallStateUpdatedListener: told each state of an install session.
package com.google.android.play.core.splitinstall;

public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}
