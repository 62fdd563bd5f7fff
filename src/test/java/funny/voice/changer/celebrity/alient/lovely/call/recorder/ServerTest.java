package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.LocalService;
import standin.ServerStandIn;
import unnamed.AdPriorityManager;
import unnamed.AnalyticsUris;
import unnamed.AppStats;
import unnamed.ComponentRegistry;
import unnamed.DateUtils;
import unnamed.PrefManager;
import unnamed.AdPriorityPreferences;

/** The app's server calls against the server stand-in (stubs/server): each test starts the app afresh. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * One server serves the whole class; it stays up across tests, and tearDown only resets its
     * error and garbled switches.
     */
    private static ServerStandIn server;
    /**
     * Holds whatever "server.base" was before this class, null if unset, so stopServer can put it
     * back for later classes.
     */
    private static String base;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The events table sits beside the analytics table at the same provider; only the path segment
     * differs, e.g. ".../analytics_data" becomes ".../event_data".
     */
    private final Uri events = Uri.parse(AnalyticsUris.ANALYTICS_URI.replace("analytics_data", "event_data"));

    @BeforeClass
    public static void startServer() throws Exception {
        base = System.getProperty("server.base");
        server = new ServerStandIn(0, "stubs/server/data/server.json");
        System.setProperty("server.base", server.base());
        // Also runs before the first test, so SDK statics left in this JVM by an earlier class do
        // not leak in.
        resetSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // clearProperty rather than setProperty, which throws on a null value.
        if (base == null) {
            System.clearProperty("server.base");
        } else {
            System.setProperty("server.base", base);
        }
    }

    /** The SDK keeps its state in statics, which outlive Robolectric's per-test application. */
    @After
    public void tearDown() throws Exception {
        resetSdk();
    }

    /**
     * Puts the server back to normal answers and re-points "server.base" at it, since a test may
     * redirect it to a dead port; then clears the SDK's statics.
     */
    private static void resetSdk() throws Exception {
        server.errorCode = 0;
        server.garbled = false;
        System.setProperty("server.base", server.base());
        Field started = Class.forName("unnamed.SdkInitializer").getDeclaredField("appContext");
        started.setAccessible(true);
        // A null appContext means the SDK never started, so there is nothing to clear.
        if (started.get(null) == null) {
            return;
        }
        // Any SDK class that gains static state must be listed here, or that state carries into
        // the next test.
        for (String name : Arrays.asList("SdkInitializer", "AppStats", "AdPriorityManager", "ParamProvider", "HttpSender",
                "EventLogManager", "EventDatabase", "ComponentRegistry", "ServerParamManager", "AdPriorityPreferences")) {
            for (Field f : Class.forName("unnamed." + name).getDeclaredFields()) {
                // Final statics cannot be set this way. Primitives get 0, 0L or false, because
                // setting null on a primitive field throws IllegalArgumentException.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : t == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    @Test
    public void startFetchesConfigPriorityChannelAndDailyPing() {
        PrefManager prefs = PrefManager.getManager(app);
        await(() -> prefs.getString("key_server_config_string", "").contains("ca-app-pub-3940256099942544")
                && ApplicationEx.getInstance().getGlobalADPreference().getString("normal_admob_id", "").contains("2247696110"));
        await(() -> AdPriorityPreferences.getString("Priority_Data", "").contains("MULTI_HOME"));
        // Compares position by position, so the order of the priority list matters.
        assertEquals(Arrays.asList("admob_native", "admob_banner", "facebook"), AdPriorityManager.getInstance().getPriorityList("MULTI_HOME", true));

        // The install referrer arrives at the code's second try, 15 s on.
        installReferrer("utm_source=fb_ads&utm_campaign=summer");
        await(() -> "fb_ads".equals(prefs.getString("key_channel", "")));
        // The channel comes from utm_source and the sub-channel from utm_campaign.
        assertEquals("summer", AppStats.getSubCh());

        Robolectric.buildService(LocalService.class).create();
        await(() -> prefs.getBoolean("base_post_success", false));
        // After a successful base post, used_day_base holds today's day of the year.
        assertEquals(DateUtils.getTodayDayInYear(), prefs.getInt("used_day_base", 0));
    }

    @Test
    public void referrerLookupStopsAfterItsThirdTry() {
        // with no store app, tries 0, 1 and 2 fail 15 s apart, and none follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // installReferrer idles another 15 s, so a fourth try, had one been scheduled, would now
        // find the store.
        installReferrer("utm_source=fb_ads");
        idle(500);
        assertFalse(PrefManager.getManager(app).contains("key_referrer_20190225"));
    }

    @Test
    public void loggedEventReachesServerAndItsRowIsThenDeleted() {
        ComponentRegistry.logEvent("record_saved", "{\"effect\":\"robot\"}");
        // Row types as these tests show them: "0" logged, "1" sent, "2" failed to send.
        assertEquals(1, rows("0"));
        // SendHandler flushes 30 s after the last event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> rows("1") == 1);
        assertEquals("record_saved", server.events.get(server.events.size() - 1).get("name").getAsString());
        // Sent rows are deleted only after this broadcast, not when the send succeeds.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> rows(null) == 0);
    }

    @Test
    public void serverErrorCodeKeepsStateForTheNextTry() {
        PrefManager prefs = PrefManager.getManager(app);
        // A nonzero errorCode makes the server answer every call with that error.
        server.errorCode = 1;
        AppStats.onUserActive();
        // Waits for both the request and the posting flag to clear, so the post has ended rather
        // than just begun; the default true keeps an absent flag from counting as cleared.
        await(() -> server.requests.contains("/Get.jsp aid_sig_base") && !prefs.getBoolean("is_base_posting_data", true));
        assertFalse(prefs.getBoolean("base_post_success", true));
        ComponentRegistry.logEvent("record_saved", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> !prefs.getBoolean("key_is_send", true));
        // A failed send keeps the row and marks it type "2" rather than dropping it.
        assertEquals(1, rows("2"));
        server.errorCode = 0;
        AppStats.onUserActive();
        // A failed post must leave nothing that blocks the next try.
        await(() -> prefs.getBoolean("base_post_success", false));
    }

    @Test
    public void undecryptableChannelAnswerLeavesTheChannel() {
        server.garbled = true;
        installReferrer("utm_source=fb_ads");
        await(() -> server.requests.contains("/EncryptPost.jsp aid_sig_ch"));
        // A short wait after the request, so a late channel write would still show up.
        idle(500);
        assertEquals("gp_new", AppStats.getCh());
    }

    @Test
    public void noNetworkClearsTheSendingFlagAndKeepsTheRows() throws Exception {
        // The port is bound and then closed at once, so nothing listens there and connections are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.base", "http://127.0.0.1:" + closed.getLocalPort());
        }
        PrefManager prefs = PrefManager.getManager(app);
        ComponentRegistry.logEvent("record_saved", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> !prefs.getBoolean("key_is_send", true));
        assertEquals(1, rows("2"));
    }

    /**
     * Fakes an installed Play Store with a bound referrer service, then idles 15 s so the SDK's
     * next scheduled try finds it.
     */
    private void installReferrer(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    /**
     * A null type counts every row.
     */
    private int rows(String type) {
        try (Cursor c = app.getContentResolver().query(events, null, type == null ? null : "type=?",
                type == null ? null : new String[]{type}, null)) {
            return c.getCount();
        }
    }

    /**
     * The sleep lets real threads run; idle then runs what they posted to the paused main looper.
     */
    private static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Volley and the SDK's threads answer on their own: poll, up to 10 s. */
    private static void await(BooleanSupplier done) {
        // At most 200 rounds of 50 ms, about 10 s plus the time the checks take.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        // Checks once more, so a timeout fails on the latest state.
        assertTrue(done.getAsBoolean());
    }
}
