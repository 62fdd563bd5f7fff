package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics SDK's own preferences (channel, server times, posting flags, server config).
 */
public class PrefManager {
    private final SharedPreferences prefs;

    private PrefManager(Context context) {
        // The application context keeps no Activity alive through the preferences.
        prefs = context.getApplicationContext().getSharedPreferences("sdk_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public static PrefManager getManager(Context context) {
        // Each call makes a new wrapper, but all of them read and write the same named preferences
        // file.
        return new PrefManager(context);
    }

    public void put(String key, boolean value) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
