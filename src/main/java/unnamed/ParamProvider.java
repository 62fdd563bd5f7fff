/*
 * Fetches and caches configuration text from the server. The singleton loads the last saved string
 * from preferences, registers for ACTION_USER_PRESENT, and requests a refresh when nothing is
 * cached. Each unlock retries event uploads and tries a refresh, which is skipped within four
 * hours of the last success. requestConfig posts a ConfigRequest, decrypts "data" when
 * status.encrypt is 1, saves it to memory and preferences, and tells SdkInitializer.listener
 * whether it changed. The refreshing flag keeps one request in flight; a forced refresh arriving
 * meanwhile is replayed five seconds after the response.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class ParamProvider {
    /**
     * The handler is created when the class loads, so delayed replays are posted to the looper of
     * the thread that first uses ParamProvider.
     */
    private final static Handler handler = new Handler();
    private static volatile ParamProvider instance;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Four hours is 14,400,000 ms, measured from the last successful refresh.
     */
    private long refreshIntervalMillis = 4 * 60 * 60 * 1000;
    private String paramString;
    private JSONObject paramJson;
    private AtomicBoolean refreshing;
    private AtomicBoolean refreshPending;

    /**
     * The constructor reads SdkInitializer.appContext, which must be set before the first
     * getInstance call.
     */
    private ParamProvider() {
        refreshing = new AtomicBoolean(false);
        refreshPending = new AtomicBoolean(false);
        context = SdkInitializer.appContext;
        registerUserPresentReceiver();
        refreshIfEmpty();
    }

    public static ParamProvider getInstance() {
        if (instance == null) {
            synchronized (ParamProvider.class) {
                if (instance == null) {
                    instance = new ParamProvider();
                }
            }
        }
        return instance;
    }

    private void registerUserPresentReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_USER_PRESENT)) {
                    tryRefreshData();
                    // Each unlock also retries any event batch that is still waiting.
                    EventLogManager.getManager(context).reissueLogEvent(context);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }


    private void refreshIfEmpty() {
        if (TextUtils.isEmpty(getParamString())) {
            tryRefreshData();
        }
    }

    protected void tryRefreshData() {
        tryRefreshData(false);
    }

    /**
     * force skips both the interval check and the random skip, but still respects an in-flight
     * request.
     */
    protected void tryRefreshData(boolean force) {
        if (!force) {
            long lastRefresh = PrefManager.getManager(context).getLong(
                    "key_server_config_last_time", 0);
            // Example: a last success 3 h ago gives 10,800,000 < 14,400,000, so the call returns.
            // Math.abs also treats a clock set back by less than four hours as too recent.
            if (Math.abs(System.currentTimeMillis() - lastRefresh) < refreshIntervalMillis) {
                return;
            }
            // When a config is already cached, a call made during minute 0 or 30 of the hour is
            // dropped whenever Math.random exceeds 0.5, which is about half the time.
            if (!TextUtils.isEmpty(getParamString())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                if (calendar.get(Calendar.MINUTE) == 0 || calendar.get(Calendar.MINUTE) == 30) {
                    double rand = Math.random();
                    if (rand > 0.5) {
                        return;
                    }
                }
            }
        }
        // While a request is in flight, a non-forced call is simply dropped. A forced call is
        // remembered and rerun after the current request ends.
        if (refreshing.get()) {
            if (force) {
                refreshPending.set(true);
            }
        } else {
            requestConfig();
        }
    }

    private void requestConfig() {
        String url = ServerAddress.of("https://config.app-service.example/EncryptPost.jsp");
        if (null == requestQueue) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The flag is raised before the request is queued, so concurrent callers see it at once.
        refreshing.set(true);
        ConfigRequest configRequest = new ConfigRequest(
                context,
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject result = new JSONObject(s);
                            JSONObject status = result.getJSONObject("status");
                            // A missing "timestamp", "country_code" or "code" throws here and
                            // skips the rest. The finally block still resets the flag.
                            long serverTime = status.getLong("timestamp");
                            if (serverTime > 0L) {
                                AppStats.setLastServerTime(serverTime * 1000L);
                            }
                            String countryCode = status.getString("country_code");
                            if (!TextUtils.isEmpty(countryCode)) {
                                AppStats.setCountryCode(countryCode);
                            }
                            // The server time and country code are stored even when code is not 0;
                            // the config itself is stored only on 0.
                            int code = status.getInt("code");
                            if (code == 0) {
                                String data = result.getString("data");
                                // If decryption throws, data keeps the text exactly as received
                                // and that text is what gets saved.
                                if (status.has("encrypt") && status.getInt("encrypt") == 1) {
                                    try {
                                        data = CryptoUtils.decrypt(data);
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                                // The comparison uses the cached value, loaded from preferences if
                                // memory is empty, so the listener learns whether the config
                                // changed.
                                boolean diff = !data.equals(getParamString());
                                saveParamString(data);
                                if (null != SdkInitializer.listener) {
                                    SdkInitializer.listener.onServerParamRequested(diff);
                                }
                                // The last-refresh time is saved only on code 0, so failed or
                                // rejected fetches do not delay the next attempt.
                                PrefManager.getManager(context).put(
                                        "key_server_config_last_time", System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The flag is cleared on every response, parsed or not, before any
                            // remembered forced refresh is replayed.
                            refreshing.set(false);
                            runPendingRefresh();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refreshing.set(false);
                        runPendingRefresh();
                    }
                }
        );

        refreshing.set(true);
        requestQueue.add(configRequest);
    }

    /**
     * Each remembered forced refresh is replayed once, 5 s later, as another forced call.
     */
    private void runPendingRefresh() {
        if (refreshPending.get()) {
            refreshPending.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryRefreshData(true);
                }
            }, 5 * 1000);
        }
    }

    /**
     * While the in-memory copy is empty, it is reloaded from preferences on each call; "" is
     * returned when nothing has been saved. If the text does not parse as JSON, paramJson keeps
     * its previous value.
     */
    public String getParamString() {
        if (TextUtils.isEmpty(paramString)) {
            paramString = PrefManager.getManager(context).getString("key_server_config_string", "");
            try {
                paramJson = new JSONObject(paramString);
            } catch (Exception e) {
                // do nothing
            }
        }
        return paramString;
    }

    /**
     * The string is written to preferences before memory. Text that is not valid JSON is still
     * saved, while paramJson keeps its old value.
     */
    private void saveParamString(String paramString) {
        PrefManager.getManager(context).put("key_server_config_string", paramString);
        this.paramString = paramString;
        try {
            paramJson = new JSONObject(paramString);
        } catch (Exception e) {
            // do nothing
        }
    }

}
