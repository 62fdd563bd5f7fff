package unnamed;

/**
 * Closes an open SettingExternalActivity.
 */
public class HideEvent {
}
