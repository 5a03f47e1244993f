// Stand-in for Play Core's SplitInstallManager (made by SplitInstallManagerFactory, which describes its behaviour).
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;
import com.google.android.gms.tasks.Task;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Unlike Play Core's interface, this one has no cancelInstall, getSessionState or
 * getSessionStates.
 */
public interface SplitInstallManager {
    Set<String> getInstalledLanguages();

    Set<String> getInstalledModules();

    Task<Integer> startInstall(SplitInstallRequest request);

    Task<Void> deferredUninstall(List<String> moduleNames);

    Task<Void> deferredLanguageUninstall(List<Locale> languages);

    boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode)
            throws IntentSender.SendIntentException;

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);
}
