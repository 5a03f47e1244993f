/*
 * Wraps a StaticData load or save as a Runnable so it can be handed to a thread or executor. Mode
 * 0 loads and any other mode saves, both using the stored context.
 */
package com.sylerel.medical.app.data.models;

import android.content.Context;

// Runs one of two StaticData tasks, chosen by mode.
public final class OtherStaticTaskRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public OtherStaticTaskRunnable(Context context, int mode)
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
                StaticData.save(context);
                return;
        }
    }
}
