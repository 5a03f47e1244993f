package cylalix;

/** The ad measurement SDK's state: sessions can be created once it is activated. */
public final class MeasurementSdk {
    public static volatile boolean activated;
}
