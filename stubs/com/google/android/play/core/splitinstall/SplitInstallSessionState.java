// Stand-in for Play Core's SplitInstallSessionState: one state of an install session.
package com.google.android.play.core.splitinstall;

import java.util.List;

public final class SplitInstallSessionState {
    private final int sessionId, status, errorCode;
    private final long bytesDownloaded, totalBytesToDownload;
    private final List<String> moduleNames, languages;

    SplitInstallSessionState(int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload,
                             List<String> moduleNames, List<String> languages) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
        this.languages = languages;
    }

    public int sessionId() { return sessionId; }

    public int status() { return status; }

    public int errorCode() { return errorCode; }

    public long bytesDownloaded() { return bytesDownloaded; }

    public long totalBytesToDownload() { return totalBytesToDownload; }

    public List<String> moduleNames() { return moduleNames; }

    /** Language codes, e.g. "de". */
    public List<String> languages() { return languages; }
}
