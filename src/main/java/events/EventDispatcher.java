package events;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus, as the billing code reaches it. */
public final class EventDispatcher {
    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
