package config;

public final class AppConfig {
    /** Image rows are keyed by this offset plus the entry id. */
    public static final int imageIdOffset = 100000;
    public static final int CONFIG_VALUE = 0;
}
