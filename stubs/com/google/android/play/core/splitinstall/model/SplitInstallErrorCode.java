// Stand-in for Play Core's SplitInstallErrorCode.
package com.google.android.play.core.splitinstall.model;

/**
 * Holds only two of Play Core's error codes.
 */
public final class SplitInstallErrorCode {
    public static final int NO_ERROR = 0;
    public static final int NETWORK_ERROR = -6;

    private SplitInstallErrorCode() {}
}
