package core;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus, as the gallery reaches it. */
public final class AppLog {
    /** The ad measurement SDK's state: sessions can be created once it is activated. */
    public static final MeasurementSdk cylaLix = new MeasurementSdk();

    public static final class MeasurementSdk {
        public volatile boolean activated;
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
