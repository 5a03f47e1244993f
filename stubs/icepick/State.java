// Stand-in for Icepick's @State: marks a field saved to and restored from the instance state (by the hand-kept
// "<Class>$$Icepick" injector; no annotation processor runs here).
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {}
