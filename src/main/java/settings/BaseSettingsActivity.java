package settings;

/** The settings screen's base under the name the app's screen extends. */
public abstract class BaseSettingsActivity extends SettingsActivity {
}
