package app.dictionary.search;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background executors.
 */
public final class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();

    private final ExecutorService background = Executors.newCachedThreadPool();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    /** For short tasks that may run side by side (decoding streams). */
    public static Executor getBackgroundExecutor() {
        return INSTANCE.background;
    }

    /** One task after another (billing calls). */
    public static Executor getExecutor() {
        return INSTANCE.single;
    }
}
