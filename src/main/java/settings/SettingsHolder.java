package settings;

/**
 * Type of BaseActivity.settingsHolder, which is never assigned.
 */
public final class SettingsHolder {
}
