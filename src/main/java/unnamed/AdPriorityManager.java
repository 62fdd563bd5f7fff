/*
 * Keeps, for each placement id, an ordered list of ad source names, and refreshes that list from
 * the server. The constructor loads the last cached JSON from AdPriorityPreferences into
 * priorityMap. getPriorityList reads that map and also calls getAdPriorityData, which skips the
 * request if a successful one happened less than four hours ago. Otherwise a background thread
 * posts encrypted device and channel fields and decrypts the reply. It replaces the map and the
 * cache when the data has changed. The fetching and pendingRefresh flags allow one request at a
 * time, and a forced request that arrives while one is running is replayed once, 5 s after it
 * ends.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @file Management class of NativeAD priority, this class is mainly responsible for requesting or
 * acquiring native ad priority data
 */
public class AdPriorityManager {
    /**
     * Runs the delayed replay of a forced refresh that arrived while a request was running.
     */
    private static final Handler handler = new Handler();
    private static AdPriorityManager instance;

    /**
     * Device and app fields sent with each request; they are filled once, in the constructor.
     */
    private String androidId = "";
    private String packageName = "";
    private int versionCode;
    private Context context;
    /**
     * Volatile because parsePriorityData swaps in a whole new map from the network thread while
     * other threads read it in getPriorityList.
     */
    private volatile Map<String, List<String>> priorityMap;
    /**
     * True while a request thread is running; it is cleared in that thread's finally block.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * Set when a forced request finds a request already running; several such calls collapse into
     * one replay.
     */
    private AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    /**
     * Re-read from preferences on every call, so the stored time, not this field, is what
     * throttles requests.
     */
    private long lastFetchTime;

    private AdPriorityManager() {
        context = SdkInitializer.appContext;
        // Retrieve user ID and package name
        try {
            // Obtain package version number
            context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // versionCode is the integer version, sent as "ver"; it stays 0 if the lookup throws.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            // Preferences get the context here, before the cache read below uses them.
            AdPriorityPreferences.setContext(context);

        } catch (Exception e) {}
        packageName = context.getPackageName();
        // The Android ID is read once per instance and sent as "android_id" with each request.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Load priority data from cache
        priorityMap = new ConcurrentHashMap<>();
        String priorityCacheData = AdPriorityPreferences.getString("Priority_Data", "");
        if (!TextUtils.isEmpty(priorityCacheData)) {
            // Parsing the cached copy lets getPriorityList answer before the first network reply
            // arrives.
            parsePriorityData(priorityCacheData);
        }
    }

    /**
     * Lazily creates the one instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AdPriorityManager getInstance() {
        if (instance == null) {
            synchronized (AdPriorityManager.class) {
                if (instance == null)
                    instance = new AdPriorityManager();
            }
        }
        return instance;
    }

    /**
     * Network request for retrieving priority data
     */
    protected void getAdPriorityData() {
        // The unforced call respects the four-hour throttle.
        getAdPriorityData(false);
    }

    /**
     * With force true the four-hour check is skipped, but the one-request-at-a-time rule still
     * applies.
     */
    protected void getAdPriorityData(boolean force) {
        if (context == null) {
            return;
        }
        // Current time
        final long now = new Date().getTime();
        // If it's within four hours and data has been successfully requested, abandon this request
        try {
            lastFetchTime = AdPriorityPreferences.getLong("Priority_Data_Time", 0);
            if (!force) {
                // 4 * 60 * 60 * 1000 is 14,400,000 ms. If the last success was 3 h ago, the call
                // returns; at 5 h ago it goes on. A zero time or an empty cache always lets it
                // through, so the first run and a lost cache both fetch.
                if (now - lastFetchTime < 4 * 60 * 60 * 1000 && lastFetchTime > 0 &&
                        !TextUtils.isEmpty(AdPriorityPreferences.getString("Priority_Data", ""))) {//success time
                    return;
                }
            }
        } catch (Exception e) {
        }
        // Network request process, make sure only one network request is made at a time
        if (fetching.get()) {
            // A forced call is queued rather than dropped; an unforced call made during a fetch is
            // simply ignored.
            if (force) {
                pendingRefresh.set(true);
            }
            return;
        }

        // Set before the thread starts, so calls made while it runs see the flag.
        fetching.set(true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(ServerAddress.of("https://waterfall.service.example/EncryptPost.jsp"));
                    con = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts are 5 s each; a timeout throws into the catch
                    // below, and finally still clears the flag.
                    con.setConnectTimeout(5 * 1000);
                    con.setUseCaches(false);
                    con.setReadTimeout(5 * 1000);
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    // HTTP request method
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                    // The connection is opened before the body is written; the JSON below is built
                    // afterwards.
                    con.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("action", "native_ads_priority");
                    jsonParam.put("android_id", androidId);
                    jsonParam.put("pkg_name", packageName);
                    jsonParam.put("client_id", AppStats.getClientID());
                    jsonParam.put("api_level", Build.VERSION.SDK_INT);
                    jsonParam.put("ver", versionCode);
                    jsonParam.put("first_time", AppStats.getFirstServerTime());
                    jsonParam.put("first_launch", AppStats.getFirstLaunchTime());
                    jsonParam.put("ch", AppStats.getCh());
                    jsonParam.put("sub_ch", AppStats.getSubCh());

                    // Encryption
                    String encry = CryptoUtils.encrypt(jsonParam.toString());
                    // The encrypted text goes in a form field, so it is URL-encoded to match the
                    // form-urlencoded content type.
                    String param = "data=" + URLEncoder.encode(encry, "UTF-8");
                    param += "&new=" + AppStats.getClientID();
                    OutputStream os = con.getOutputStream();
                    os.write(param.getBytes());
                    os.flush();
                    os.close();

                    // Stays -1 unless a 200 reply holds a "code" field; only 0 counts as success.
                    int code = -1;
                    // Any status other than 200 skips parsing and the success time, so the next
                    // call tries again.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Read data
                        InputStream inputStream = con.getInputStream();
                        byte[] buffer = new byte[1024];
                        // Reads 1 KB chunks until read returns -1, gathering the whole body before
                        // decoding it as UTF-8.
                        int len = inputStream.read(buffer, 0, buffer.length);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while (len != -1) {
                            baos.write(buffer, 0, len);
                            len = inputStream.read(buffer, 0, buffer.length);
                        }
                        String s = new String(baos.toByteArray(), "UTF-8");
                        baos.close();
                        JSONObject json2 = new JSONObject(s);
                        // Update time base
                        long time = json2.optLong("timestamp", 0);
                        if (time > 0) {
                            AppStats.setLastServerTime(time * 1000);
                        }

                        code = json2.optInt("code", -1);
                        if (code == 0) {
                            // Parse priority data
                            String priorityData = json2.optString("data", "");
                            try {
                                // If decryption throws, priorityData keeps the raw "data" string,
                                // and that string is what is compared, parsed and cached below.
                                priorityData = CryptoUtils.decrypt(priorityData);
                            } catch (Exception e) {
                            }
                            if (context != null) {
                                String oldPriorityData = AdPriorityPreferences.getString("Priority_Data", "");
                                // An unchanged payload is not parsed again, but the success time
                                // below is still written, so the four-hour window restarts.
                                if (!oldPriorityData.equals(priorityData)) {
                                    parsePriorityData(priorityData);
                                    // Cache priority data
                                    AdPriorityPreferences.setString("Priority_Data", priorityData);
                                }
                                // Record successful data retrieval
                                AdPriorityPreferences.setLong("Priority_Data_Time", new Date().getTime());
                                // Flag indicating that priority data has been retrieved
                                AdPriorityPreferences.setBoolean("has_adjust_special_placement", true);
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                    // Clearing the flag in finally means an exception or a non-200 reply never
                    // leaves later requests blocked.
                    fetching.set(false);
                    // Called after the flag is cleared, so the replayed forced call is not turned
                    // away by the fetching check.
                    schedulePendingRefresh();
                }
            }
        }).start();
    }

    private void schedulePendingRefresh() {
        // Reset before posting, so a forced call made during the replay request can queue a fresh
        // replay.
        if (pendingRefresh.get()) {
            pendingRefresh.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The replay is forced, so it skips the four-hour window that the request just
                    // renewed.
                    getAdPriorityData(true);
                }
            }, 5000);
        }
    }

    /**
     * Parse priority data from the cache
     */
    private void parsePriorityData(String priorityData) {
        // An empty string leaves the current map as it is.
        if(TextUtils.isEmpty(priorityData)){
            return;
        }
        try {
            JSONObject priorityJSON = new JSONObject(priorityData);
            Iterator<String> it = priorityJSON.keys();
            // A new map is filled and then swapped in whole, so readers never see it half filled.
            // Malformed input, or a failure inside the loop such as a value that is not an array,
            // keeps the old map.
            Map<String, List<String>> map = new ConcurrentHashMap<>();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray jsonArray = priorityJSON.getJSONArray(key);
                List<String> list = new CopyOnWriteArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String value = jsonArray.getString(i);
                    // Empty names are dropped, so {"p1":["a","","b"]} maps p1 to [a, b].
                    if (!TextUtils.isEmpty(value)) {
                        list.add(value);
                    }
                }
                map.put(key, list);
            }
            priorityMap = map;
        } catch (Exception e) {

        }
    }

    /**
     * Retrieve priority of each data source by position mark
     * @param placementId Position identifier placementId
     * @param useDefault fall back to the DEFAULT list when the placement has none
     * @return the priority list, or null
     */
    public List<String> getPriorityList(String placementId, boolean useDefault) {
        // Never blocks: a fetch, if one starts, runs on its own thread, and its result shows up
        // only on later calls.
        getAdPriorityData();
        // Returns the live list held in the map, not a copy.
        List<String> priorityList = priorityMap.get(placementId);
        // With useDefault, a placement missing from the map gets the "DEFAULT" entry; the result
        // is still null if that is missing too.
        if (priorityList == null && useDefault) {
            priorityList = priorityMap.get("DEFAULT");
        }
        return priorityList;
    }

}
