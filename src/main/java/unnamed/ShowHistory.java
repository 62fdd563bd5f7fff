package unnamed;

/**
 * When SettingExternalActivity last showed each setting type, and how often today.
 */
public class ShowHistory {

    public static void setLastShowTimeForType(SettingsManager.SettingType type, long time) {
        // The key embeds the enum constant's name, so renaming a SettingType loses its stored
        // history.
        PreferenceStore.putLong("setting_ext_last_show_time_" + type, time);
    }

    public static long getLastShowTimeForType(SettingsManager.SettingType type) {
        return PreferenceStore.getLong("setting_ext_last_show_time_" + type, 0);
    }

    /**
     * Counts one more show for today; call after setLastShowTimeForType.
     */
    public static void setTodayShowCount(SettingsManager.SettingType type) {
        // The count is read before the day stamp moves, so the first show on a new day reads 0 and
        // stores 1.
        PreferenceStore.putInt("setting_ext_show_count_" + type, getTodayShowCount(type) + 1);
        PreferenceStore.putLong("setting_ext_show_count_day_" + type, System.currentTimeMillis());
    }

    public static int getTodayShowCount(SettingsManager.SettingType type) {
        // A count stamped on any earlier day reads as 0 without being erased.
        if (!CommonUtils.isToday(PreferenceStore.getLong("setting_ext_show_count_day_" + type, 0))) {
            return 0;
        }
        return PreferenceStore.getInt("setting_ext_show_count_" + type, 0);
    }
}
