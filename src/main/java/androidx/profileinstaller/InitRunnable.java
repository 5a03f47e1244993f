package androidx.profileinstaller;

import android.content.Context;

import com.sylerel.medical.app.data.models.StaticData;

public final class InitRunnable implements Runnable {

    public final Context context;
    public final int type;

    public InitRunnable(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public final void run() {
        // Type 0 runs the profile installer step, 1 the startup task and 2 the background task;
        // any other value, negatives included, runs the deferred task.
        switch (type) {
            case 0:
                ProfileInstallerInitializer.c(context);
                return;
            case 1:
                StaticData.runStartupTask(context);
                return;
            case 2:
                StaticData.runBackgroundTask(context);

                return;
            default:
                StaticData.runDeferredTask(context);

                return;
        }
    }
}
