package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

/**
 * The app's general key-value store. Lists and maps are kept as JSON. getInstance(context) serves
 * callers that use the store through an instance.
 */
public class PreferenceStore {
    /**
     * Eager singleton with no state of its own: every method is static.
     */
    private static final PreferenceStore instance = new PreferenceStore();
    private static Context context;

    public static PreferenceStore getInstance(Context ctx) {
        // The context is kept only as a fallback for prefs() when ApplicationEx.getInstance() is
        // null; in that case some call to getInstance must come first.
        context = ctx.getApplicationContext();
        return instance;
    }

    private static SharedPreferences prefs() {
        // The application instance is preferred whenever it exists.
        Context ctx = ApplicationEx.getInstance() != null ? ApplicationEx.getInstance() : context;
        return ctx.getSharedPreferences("store_com_colorphone_pref", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Returns a mutable list, or null when nothing is stored under the key.
     */
    public static <T> List<T> getDataList(String key, Class<T[]> arrayClass) {
        // A stored value is returned as a mutable list.
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        // Wrapping the result in an ArrayList lets callers add and remove; Arrays.asList alone is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, arrayClass)));
    }

    public static <T> void putDataList(String key, List<T> list) {
        prefs().edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * Returns an empty map when nothing is stored under the key.
     */
    public static <V> HashMap<String, V> getHashMapData(String key, Class<V> valueClass) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return new HashMap<>();
        }
        // The parameterized type makes Gson build values of valueClass instead of its default map
        // objects.
        return new Gson().fromJson(json, TypeToken.getParameterized(HashMap.class, String.class, valueClass).getType());
    }

    public static <V> void putHashMapData(String key, Map<String, V> map) {
        prefs().edit().putString(key, new Gson().toJson(map)).apply();
    }
}
