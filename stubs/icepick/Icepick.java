// Stand-in for Icepick's Icepick: finds the injector class "<TargetClass>$$Icepick" by name, walking up the
// target's superclasses (stopping at android., androidx. and java. classes), and lets it save or restore the
// target's @State fields. A class without one is left alone.
package icepick;

import android.os.Bundle;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Icepick {
    private static final Injector.Object<java.lang.Object> NONE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<java.lang.Object>> injectors = new ConcurrentHashMap<>();

    private Icepick() {}

    public static void restoreInstanceState(java.lang.Object target, Bundle state) { injectorFor(target.getClass()).restore(target, state); }

    public static void saveInstanceState(java.lang.Object target, Bundle state) { injectorFor(target.getClass()).save(target, state); }

    @SuppressWarnings("unchecked")
    private static Injector.Object<java.lang.Object> injectorFor(Class<?> cls) {
        Injector.Object<java.lang.Object> found = injectors.get(cls);
        if (found != null) return found;
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.") || cls.getSuperclass() == null) {
            found = NONE;
        } else {
            try {
                found = (Injector.Object<java.lang.Object>) Class.forName(name + "$$Icepick", true, cls.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                found = injectorFor(cls.getSuperclass());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Icepick: cannot create the injector of " + name, e);
            }
        }
        injectors.put(cls, found);
        return found;
    }
}
