// Stand-in for Play Core's SplitInstallManagerFactory and the SplitInstallManager it makes (no Play Store here).
// The installed languages and modules are kept in the app's SharedPreferences (at first: language "en", no
// modules), so they are the same for every manager of the app and each Robolectric test starts afresh.
// startInstall answers a session id and then, on the main looper, reports DOWNLOADING, INSTALLING and INSTALLED
// to the listeners registered in the app (adding the splits before INSTALLED), or FAILED when a test called
// failNextInstall. Deferred uninstalls remove the splits at once. Test hooks: setTestInstalled, failNextInstall.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SplitInstallManagerFactory {
    private static final String LANGUAGES = "languages", MODULES = "modules";
    private static final long SPLIT_BYTES = 1 << 20;
    private static final AtomicInteger lastSessionId = new AtomicInteger();
    /** Listeners by application, so a finished test's activities hear nothing from the next test's installs. */
    private static final Map<Context, List<SplitInstallStateUpdatedListener>> listeners = new WeakHashMap<>();
    private static volatile int failNextError;

    private SplitInstallManagerFactory() {}

    public static SplitInstallManager create(Context context) { return new Manager(context.getApplicationContext()); }

    /** Test hook: the languages (codes such as "en") and modules installed from now on. */
    public static void setTestInstalled(Context context, Collection<String> languages, Collection<String> modules) {
        prefs(context).edit().putStringSet(LANGUAGES, new HashSet<>(languages)).putStringSet(MODULES, new HashSet<>(modules)).apply();
    }

    /** Test hook: the next startInstall reports FAILED with this error code (e.g. SplitInstallErrorCode.NETWORK_ERROR). */
    public static void failNextInstall(int errorCode) { failNextError = errorCode; }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("split_install_stand_in", Context.MODE_PRIVATE);
    }

    private static final class Manager implements SplitInstallManager {
        private final Context app;

        Manager(Context app) { this.app = app; }

        private Set<String> get(String key) {
            return new HashSet<>(prefs(app).getStringSet(key, LANGUAGES.equals(key) ? Set.of("en") : Set.of()));
        }

        private void change(String key, Collection<String> splits, boolean add) {
            Set<String> set = get(key);
            if (add) set.addAll(splits); else set.removeAll(splits);
            prefs(app).edit().putStringSet(key, set).apply();
        }

        @Override public Set<String> getInstalledLanguages() { return get(LANGUAGES); }

        @Override public Set<String> getInstalledModules() { return get(MODULES); }

        @Override
        public Task<Integer> startInstall(SplitInstallRequest request) {
            int id = lastSessionId.incrementAndGet();
            List<String> languages = new ArrayList<>();
            for (Locale locale : request.getLanguages()) languages.add(locale.getLanguage());
            List<String> modules = request.getModuleNames();
            long total = SPLIT_BYTES * (languages.size() + modules.size());
            int error = failNextError;
            failNextError = SplitInstallErrorCode.NO_ERROR;
            Handler main = new Handler(Looper.getMainLooper());
            if (error != SplitInstallErrorCode.NO_ERROR) {
                main.post(() -> report(id, SplitInstallSessionStatus.FAILED, error, 0, 0, modules, languages));
                return Tasks.forResult(id);
            }
            main.post(() -> report(id, SplitInstallSessionStatus.DOWNLOADING, 0, total / 2, total, modules, languages));
            main.post(() -> report(id, SplitInstallSessionStatus.INSTALLING, 0, total, total, modules, languages));
            main.post(() -> {
                change(LANGUAGES, languages, true);
                change(MODULES, modules, true);
                report(id, SplitInstallSessionStatus.INSTALLED, 0, total, total, modules, languages);
            });
            return Tasks.forResult(id);
        }

        private void report(int id, int status, int error, long done, long total, List<String> modules, List<String> languages) {
            SplitInstallSessionState state = new SplitInstallSessionState(id, status, error, done, total,
                    Collections.unmodifiableList(modules), Collections.unmodifiableList(languages));
            List<SplitInstallStateUpdatedListener> registered;
            synchronized (listeners) { registered = listeners.get(app); }
            if (registered != null) for (SplitInstallStateUpdatedListener l : registered) l.onStateUpdate(state);
        }

        @Override
        public Task<Void> deferredUninstall(List<String> moduleNames) {
            change(MODULES, moduleNames, false);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> deferredLanguageUninstall(List<Locale> languages) {
            List<String> codes = new ArrayList<>();
            for (Locale locale : languages) codes.add(locale.getLanguage());
            change(LANGUAGES, codes, false);
            return Tasks.forResult(null);
        }

        /** No confirmation is ever needed here. */
        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
            return false;
        }

        @Override
        public void registerListener(SplitInstallStateUpdatedListener listener) {
            synchronized (listeners) {
                List<SplitInstallStateUpdatedListener> l = listeners.computeIfAbsent(app, k -> new CopyOnWriteArrayList<>());
                if (!l.contains(listener)) l.add(listener);
            }
        }

        @Override
        public void unregisterListener(SplitInstallStateUpdatedListener listener) {
            synchronized (listeners) {
                List<SplitInstallStateUpdatedListener> l = listeners.get(app);
                if (l != null) l.remove(listener);
            }
        }
    }
}
