package core;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus, as the gallery reaches it. */
public final class AppLog {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
