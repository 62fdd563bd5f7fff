/*
 * Holds install and usage statistics as static fields, each backed by a PrefManager key: channel,
 * sub-channel, first launch time, first and last server time, first installed version and launch
 * count. The getters load from preferences when the field is zero or empty, and the setters ignore
 * zero or empty input, so zero means unset. onUserActive sends a base-data request at most once
 * per day-of-year. On the main process, init reads the install referrer with up to three
 * connection attempts. postChannel sends that referrer, and a changed channel from the reply is
 * stored, reported to the listener and pushed to the other SDK parts.
 */
package unnamed;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStats {

    /**
     * Schedules the 5 s retries of the channel post.
     */
    private static final Handler handler = new Handler();

    private static String channel = "";
    private static String subChannel = "";
    private static long firstLaunchTime = 0;
    private static long firstServerTime = 0;
    private static long lastServerTime = 0;
    private static int firstInstallVersion = 0;
    private static long launchNumber = 0;
    private static long timeOffset = 0;
    private static String countryCode = "";

    private static RequestQueue requestQueue;
    /**
     * Null means no base post has started in this process; onServiceRestart treats null like
     * false.
     */
    private static Boolean basePosting = null;
    private static InstallReferrerClient referrerClient = null;
    private static InstallReferrerStateListener referrerListener = null;
    // The attempt now running; the one listener reads it, so each retry counts on from it.
    private static int referrerAttempt = 0;

    /**
     * The queue is built first; the referrer lookup runs only in the main process, so other
     * processes never start it.
     */
    protected static void init() {
        getRequestQueue();
        if (ProcessUtils.isMainProcess(SdkInitializer.appContext)) {
            AppStats.initReferrer();
        }
    }

    /**
     * Double-checked creation on the class lock, so concurrent first calls share one Volley queue.
     */
    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestQueue.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(SdkInitializer.appContext.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    /**
     * First launch time and first version are written only while still zero, while the launch
     * count goes up by one on every call.
     */
    public static void onAppLaunch() {
        if (AppStats.getFirstLaunchTime() == 0) {
            AppStats.setFirstLaunchTime(System.currentTimeMillis());
        }
        if (AppStats.getFirstInstallVersion() == 0) {
            AppStats.setFirstInstallVersion(AppUtils.pkgVersion(SdkInitializer.appContext));
        }
        AppStats.setLaunchNumber(AppStats.getLaunchNumber() + 1);
    }

    public static void onUserActive() {
        if (AppStats.getFirstLaunchTime() == 0) {
            AppStats.setFirstLaunchTime(System.currentTimeMillis());
        }
        if (AppStats.getFirstInstallVersion() == 0) {
            AppStats.setFirstInstallVersion(AppUtils.pkgVersion(SdkInitializer.appContext));
        }

        // used_day_base holds the day-of-year of the last base post that returned code 0; any
        // other value, including the 0 default, starts a post.
        int todayDayInYear = PrefManager.getManager(SdkInitializer.appContext).getInt("used_day_base", 0);
        if (todayDayInYear != DateUtils.getTodayDayInYear()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postBaseData();
                }
            }).start();
        }
    }

    /**
     * Synchronized, and is_base_posting_data is kept in preferences, so overlapping calls send one
     * request. Each outcome (success, bad JSON, network error) clears the flag again.
     */
    private static synchronized void postBaseData() {
        final PrefManager prefManager = PrefManager.getManager(SdkInitializer.appContext);
        boolean isPosting = prefManager.getBoolean("is_base_posting_data", false);
        if (!isPosting) {
            prefManager.put("is_base_posting_data", true);
            basePosting = true;
            // Marked false before sending and set true only on code 0, so onServiceRestart can see
            // an unfinished or failed post.
            PrefManager.getManager(SdkInitializer.appContext).put("base_post_success", false);
            InitRequest request = new InitRequest(SdkInitializer.appContext, Request.Method.POST, ServerAddress.of("https://user.service.example/Get.jsp"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response);

                                // getLong throws when "timestamp" is missing; the catch then
                                // clears the posting flags.
                                long date = data.getLong("timestamp");
                                if (date > 0) {
                                    if (AppStats.getFirstServerTime() == 0) {
                                        // Only the first server time ever seen is kept; later
                                        // replies move only the last server time.
                                        AppStats.setFirstServerTime(date * 1000);
                                    }
                                    AppStats.setLastServerTime(date * 1000);
                                }
                                // Request success
                                int code = data.getInt("code");
                                if (code == 0) {
                                    PrefManager.getManager(SdkInitializer.appContext).put("used_day_base", DateUtils.getTodayDayInYear());
                                    PrefManager.getManager(SdkInitializer.appContext).put("base_post_success", true);
                                }
                                prefManager.put("is_base_posting_data", false);
                                basePosting = false;
                            } catch (Exception e) {
                                prefManager.put("is_base_posting_data", false);
                                basePosting = false;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            prefManager.put("is_base_posting_data", false);
                            basePosting = false;
                        }
                    });
            getRequestQueue().add(request);
        }
    }

    /**
     * Retries the base post after a restart if an earlier one did not succeed. A process that was
     * killed mid-request leaves is_base_posting_data true in preferences, and this clears it when
     * no post is running here.
     */
    public static void onServiceRestart() {
        if (ProcessUtils.isMainProcess(SdkInitializer.appContext)) {
            // With no base_post_success key, no base post has ever begun, so there is nothing to
            // retry.
            if (PrefManager.getManager(SdkInitializer.appContext).contains("base_post_success")) {
                if (!PrefManager.getManager(SdkInitializer.appContext).getBoolean("base_post_success", false)) {
                    if (basePosting == null || !basePosting) {
                        PrefManager.getManager(SdkInitializer.appContext).put("is_base_posting_data", false);
                        basePosting = false;
                        AppStats.onUserActive();
                    }
                }
            }
        }
    }

    //--------------------------------------------------
    private static void initReferrer() {
        // Starts at attempt 0; fetchReferrer allows attempts 0, 1 and 2.
        fetchReferrer(0);
    }

    private static void fetchReferrer(final int attempt) {
        // Attempt 3 ends the connection and stops; no further retry is scheduled.
        if (attempt >= 3) {
            if (referrerClient != null) {
                referrerClient.endConnection();
            }
            return;
        }
        referrerAttempt = attempt;
        try {
            PrefManager manager = PrefManager.getManager(SdkInitializer.appContext);
            // A stored referrer key means the lookup already succeeded, so no connection is made.
            if (!manager.contains("key_referrer_20190225")) {
                // The client and the listener are built once and reused across attempts.
                if (referrerClient == null) {
                    referrerClient = InstallReferrerClient.newBuilder(SdkInitializer.appContext).build();
                }
                if (referrerListener == null) {
                    referrerListener = new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    // OK
                                    try {
                                        // The referrer is saved before posting, so a later launch
                                        // will not connect again even if the post fails.
                                        final String installReferrer = referrerClient.getInstallReferrer().getInstallReferrer();
                                        PrefManager.getManager(SdkInitializer.appContext).put("key_referrer_20190225", installReferrer);

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SystemClock.sleep(1000);
                                                // Posted from a new thread after a 1 s pause,
                                                // starting at attempt 0.
                                                postChannel(installReferrer,0);
                                            }
                                        }).start();

                                    } catch (Exception e) {
                                    }
                                    // On success the connection is closed here, and no retry is
                                    // scheduled.
                                    referrerClient.endConnection();
                                    break;
                                default:
                                    // A setup result other than OK schedules the next attempt
                                    // after 15 s.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchReferrer(referrerAttempt + 1);
                                        }
                                    }, 15000);
                                    break;
                            }
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            // A lost service connection also counts as one attempt, retried after
                            // 15 s.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchReferrer(referrerAttempt + 1);
                                }
                            }, 15000);
                        }
                    };
                }
                referrerClient.startConnection(referrerListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the referrer and applies the channel from the reply. Attempts 0 to 2 that fail are
     * retried after 5 s, so up to four requests go out.
     */
    private static void postChannel(final String referrer, final int attempt) {
        boolean isPosting = PrefManager.getManager(SdkInitializer.appContext).getBoolean("key_is_posting_channel", false);
        // The first call is skipped if a post is already flagged in preferences; retries pass
        // because the flag is theirs.
        if (attempt > 0 || !isPosting) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_is_posting_channel", true);
            ReferrerRequest request = new ReferrerRequest(SdkInitializer.appContext, referrer, Request.Method.POST, ServerAddress.of("https://user.service.example/EncryptPost.jsp"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response);
                                long date = data.getLong("timestamp");
                                if (date > 0) {
                                    if (AppStats.getFirstServerTime() == 0) {
                                        AppStats.setFirstServerTime(date * 1000);
                                    }
                                    AppStats.setLastServerTime(date * 1000);
                                }
                                // Request success
                                int code = data.getInt("code");
                                if (code == 0) {
                                    ChannelInfo info = parseChannelResponse(data);
                                    String oldCh = AppStats.getCh();
                                    String oldSubCh = AppStats.getSubCh();
                                    // Applied only when the MD5 of the new channel differs from
                                    // the fixed hash and either ch or sub_ch differs from the
                                    // stored value.
                                    if(!"b9cfa4908a3166afa335ac1c6b1b4fa7".equalsIgnoreCase(CryptoUtils.MD5Encode(info.getChannel())) &&
                                            ((info.getChannel() != null && !info.getChannel().equals(oldCh))
                                                    || (info.getSubCh() != null && !info.getSubCh().equals(oldSubCh)))) {
                                        AppStats.setCh(info.getChannel());
                                        AppStats.setSubCh(info.getSubCh());

                                        if (SdkInitializer.listener != null) {
                                            // Listeners hear about a change only when a stored
                                            // channel value actually changes.
                                            SdkInitializer.listener.onChannelChanged();
                                        }
                                        // Refreshes the parts that depend on the channel, among
                                        // them a forced priority fetch.
                                        SdkInitializer.updateOtherSDK();
                                    }
                                    // The flag is cleared here on code 0, and in the error
                                    // listener after attempt 3.
                                    PrefManager.getManager(SdkInitializer.appContext).put("key_is_posting_channel", false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Attempts 0, 1 and 2 are retried as attempt + 1; attempt 3 fails for
                            // good and clears the flag.
                            if (attempt < 3) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        postChannel(referrer,attempt + 1);
                                    }
                                }, 5000);
                            }else{
                                PrefManager.getManager(SdkInitializer.appContext).put("key_is_posting_channel", false);
                            }
                        }
                    }
            );
            getRequestQueue().add(request);
        }
    }

    private static ChannelInfo parseChannelResponse(JSONObject data) throws JSONException {
        // "msg" is decrypted into JSON; a missing "ch" or "sub_ch" throws JSONException, which
        // onResponse catches.
        String msg = CryptoUtils.decrypt(data.getString("msg"));
        JSONObject msgJson = new JSONObject(msg);
        String ch = msgJson.getString("ch");
        String sub_ch = msgJson.getString("sub_ch");
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannel(ch);
        channelInfo.setSubCh(sub_ch);
        return channelInfo;
    }
    //--------------------------------------------------

    protected static void setCh(String inputCh) {
        // Empty values and "empty" in any case are refused, so neither preferences nor the field
        // hold them.
        if (!TextUtils.isEmpty(inputCh) && !"empty".equalsIgnoreCase(inputCh)) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_channel", inputCh);
            channel = inputCh;
        }
    }

    public static String getCh() {
        // An empty field is reloaded from preferences; "gp_new" is returned when no channel was
        // ever stored.
        if (TextUtils.isEmpty(channel) || "empty".equals(channel)) {
            channel = PrefManager.getManager(SdkInitializer.appContext).getString("key_channel", "gp_new");
        }
        return channel;
    }

    protected static void setSubCh(String inputSubCh) {
        if (!TextUtils.isEmpty(inputSubCh) && !"empty".equalsIgnoreCase(inputSubCh)) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_sub_channel", inputSubCh);
            subChannel = inputSubCh;
        }
    }

    public static String getSubCh() {
        // Falls back to "empty" when nothing is stored. That value is not empty, so later calls do
        // not read preferences again.
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = PrefManager.getManager(SdkInitializer.appContext).getString("key_sub_channel", "empty");
        }
        return subChannel;
    }

    protected static void setFirstLaunchTime(long inputFirstLaunchTime) {
        // Zero and negative times are refused, because zero marks the value as unset.
        if (inputFirstLaunchTime > 0) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_firstLaunch_time", inputFirstLaunchTime);
            firstLaunchTime = inputFirstLaunchTime;
        }
    }

    public static long getFirstLaunchTime() {
        // A stored 0 means unset, so while nothing is stored, each call reads preferences again.
        if (firstLaunchTime == 0) {
            firstLaunchTime = PrefManager.getManager(SdkInitializer.appContext).getLong("key_firstLaunch_time", 0);
        }
        return firstLaunchTime;
    }

    protected static void setFirstServerTime(long inputFirstServerTime) {
        if (inputFirstServerTime > 0) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_first_server_time", inputFirstServerTime);
            firstServerTime = inputFirstServerTime;
        }
    }

    public static long getFirstServerTime() {
        if (firstServerTime == 0) {
            firstServerTime = PrefManager.getManager(SdkInitializer.appContext).getLong("key_first_server_time", 0);
        }
        return firstServerTime;
    }

    public static long getLastServerTime() {
        if (lastServerTime == 0) {
            lastServerTime = PrefManager.getManager(SdkInitializer.appContext).getLong("key_last_server_time", 0);
        }
        return lastServerTime;
    }

    protected static void setLastServerTime(long inputLastServerTime) {
        // The last server time only moves forward; older or equal values are ignored.
        if (inputLastServerTime > AppStats.getLastServerTime()) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_last_server_time", inputLastServerTime);
            lastServerTime = inputLastServerTime;
            //save time offset
            long timeOffset = (System.currentTimeMillis() - lastServerTime) / 1000;
            saveTimeOffset(timeOffset);
        }
    }

    protected static void setFirstInstallVersion(int inputFirstInstallVersion) {
        if (inputFirstInstallVersion > 0) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_first_install_version", inputFirstInstallVersion);
            firstInstallVersion = inputFirstInstallVersion;
        }
    }

    public static int getFirstInstallVersion() {
        if (firstInstallVersion == 0) {
            firstInstallVersion = PrefManager.getManager(SdkInitializer.appContext).getInt("key_first_install_version", 0);
        }
        return firstInstallVersion;
    }

    protected static void setLaunchNumber(long inputNumber) {
        // Only positive counts are stored; onAppLaunch always passes at least 1.
        if (inputNumber > 0) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_launch_number", inputNumber);
            launchNumber = inputNumber;
        }
    }

    public static long getLaunchNumber() {
        if (launchNumber == 0) {
            launchNumber = PrefManager.getManager(SdkInitializer.appContext).getLong("key_launch_number", 0);
        }
        return launchNumber;
    }

    protected static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            PrefManager.getManager(SdkInitializer.appContext).put("key_country_code", countryCode);
            AppStats.countryCode = countryCode;
        }
    }

    public static int getClientID() {
        // A fixed id sent as client_id and "new" in the priority request and passed to
        // TestManager.
        return 112;
    }

    private static void saveTimeOffset(long serverTimeOffset) {
        PrefManager.getManager(SdkInitializer.appContext).put("key_offset", serverTimeOffset);
        AppStats.timeOffset = serverTimeOffset;
    }

}
