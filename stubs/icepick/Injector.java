// Stand-in for Icepick's Injector: Object<T> is the base of an "<Class>$$Icepick" injector (restore and save do
// nothing here, so a subclass calls them for its superclass's share); Helper reads and writes the values under
// baseKey + field name.
package icepick;

import android.os.Bundle;
import java.util.Map;

public class Injector {
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {}

        public void save(T target, Bundle state) {}
    }

    public static class Helper {
        private final String baseKey;

        /** The bundlers serve value types Bundle has no getter for; the app's fields need none. */
        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) { this.baseKey = baseKey; }

        public String getString(Bundle state, String key) { return state.getString(baseKey + key); }

        public long getLong(Bundle state, String key) { return state.getLong(baseKey + key); }

        public void putString(Bundle state, String key, String value) { state.putString(baseKey + key, value); }

        public void putLong(Bundle state, String key, long value) { state.putLong(baseKey + key, value); }
    }
}
