/*
 * Wraps StaticData work as a Runnable for a thread or executor. The mode is stored, but case 0 and
 * the default branch both call StaticData.load with the stored context, so every mode loads.
 */
package com.sylerel.medical.app.data.models;

import android.content.Context;

// Runs one of two StaticData tasks, chosen by mode.
public final class StaticTaskRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public StaticTaskRunnable(Context context,int mode)
    {
        this.mode   = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                StaticData.load(context);
                return;
            default:
                StaticData.load(context);
                return;
        }
    }
}
