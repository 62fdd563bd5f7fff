package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.view.View;
import android.widget.RatingBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.AboutActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SettingActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import unnamed.CrashHandler;
import unnamed.FeedbackDialog;
import unnamed.FirstAdmobHelper;
import unnamed.GenderChoiceDialog;
import unnamed.GuideDialog;
import unnamed.MagicVoiceManager;
import unnamed.OverlayPermissionDialog;
import unnamed.PermissionUtils;
import unnamed.PreferenceStore;
import unnamed.RatingDialog;

/** App start, splash, home screen, side menu, crash log and locale change. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric builds a fresh application for each test, so the app's start-up code has already
     * run before every test body.
     */
    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        // Advances the main looper's clock by 12 seconds, so the splash's delayed steps and
        // timeouts have run before the next started activity is read.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void appStartRecordsFirstStartAndAddsTwoShortcuts() {
        assertEquals(app, ApplicationEx.getInstance());
        // The default is true, so this passes only if start-up wrote the flag as false, not if the
        // key is missing.
        assertFalse(PreferenceStore.getBoolean("is_first_start", true));
        assertTrue(PreferenceStore.getLong("colorphone_inStall_time", 0) > 0);
        // Exactly two dynamic shortcuts; a third, or a duplicate add, fails this.
        assertEquals(2, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }

    @Test
    public void firstRunSplashReachesMainWhenAdsFail() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail; -1 is the position expected when the ads
        // fail.
        assertEquals(-1, next.getIntExtra("splash_in_ad_load_position", 0));
        assertTrue(PreferenceStore.getLong("android_last_show_splash_init_time", 0) > 0);
    }

    @Test
    public void laterRunSplashReachesMainWhenAdsFail() {
        // Any non-zero time makes the splash count as shown before, so this run takes the
        // later-run path.
        PreferenceStore.putLong("android_last_show_splash_init_time", 1);
        FirstAdmobHelper.saveFirstShowAdmobTime(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_no_initialization).getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void notificationShortlyAfterSplashGoesStraightToMain() {
        // The current time makes the last splash only moments ago.
        PreferenceStore.putLong("android_last_show_splash_time", System.currentTimeMillis());
        Intent intent = new Intent(app, SplashActivity.class).putExtra("from_request", "notifi_foreground");
        // Only create() runs, so the activity must decide to finish during creation.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, intent).create().get().isFinishing());
        assertEquals("notifi_foreground", shadowOf(app).getNextStartedActivity().getStringExtra("from_request"));
    }

    @Test
    public void homeShowsFourButtonsAndBackTwiceExits() {
        MainActivity main = main();
        for (int id : new int[]{R.id.layout_open_record, R.id.layout_open_file, R.id.layout_window, R.id.layout_save_voice}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // The first back press only shows the hint; the second, right after, finishes the
        // activity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private MainActivity mainWithOpenDrawer() {
        MainActivity main = main();
        // Runs work that the activity posted on creation before the drawer is opened. Passing
        // false opens it at once, without animation.
        ShadowLooper.idleMainLooper();
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(GravityCompat.START, false);
        return main;
    }

    @Test
    public void sideMenuItemsOpenWhatTheyName() {
        MainActivity main = mainWithOpenDrawer();
        main.findViewById(R.id.menu_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_feedback).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        main.findViewById(R.id.menu_guide).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        main.findViewById(R.id.menu_change_gender).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GenderChoiceDialog);
        main.findViewById(R.id.menu_test).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OverlayPermissionDialog);
        assertEquals(View.GONE, main.findViewById(R.id.menu_saved_file).getVisibility());
        main.findViewById(R.id.menu_open_video).performClick();
        // Storage is not yet granted, so the click asks for permission with request code 206.
        // Granting it next lets the following item go straight through.
        assertEquals(206, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        main.findViewById(R.id.menu_open_sound).performClick();
        assertEquals("audio/*", shadowOf(app).getNextStartedActivity().getStringExtra("filetype"));
    }

    @Test
    public void rateEntryShowsOnlyWhenServerSaysSo() {
        assertEquals(View.GONE, mainWithOpenDrawer().findViewById(R.id.menu_rate).getVisibility());
        // Visibility is read when the activity is built, so a second activity is needed after the
        // flag is written.
        app.getGlobalADPreference().edit().putInt("pref_is_show_rate_on_left", 1).apply();
        mainWithOpenDrawer().findViewById(R.id.menu_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    private RatingDialog rate(int stars) {
        RatingDialog dialog = new RatingDialog(main());
        dialog.show();
        ((RatingBar) dialog.findViewById(R.id.rb_stars)).setRating(stars);
        dialog.findViewById(R.id.ok_button).performClick();
        return dialog;
    }

    @Test
    public void fiveStarsOpenThePlayStore() {
        rate(5);
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void lowRatingAsksForFeedbackOncePerDay() {
        rate(3);
        FeedbackDialog feedback = (FeedbackDialog) ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.btn_agree).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // A second low rating on the same day shows no new feedback dialog, so the rating dialog
        // stays the latest.
        RatingDialog again = rate(2);
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void crashHandlerWritesTheLogThenPassesOn() throws Exception {
        // The log is written only to external storage, so the test marks it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field instance = CrashHandler.class.getDeclaredField("instance");
        Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
        instance.setAccessible(true);
        previous.setAccessible(true);
        final Throwable[] passedOn = new Throwable[1];
        // the handler installed before the app's would end the test's process
        previous.set(instance.get(null), (Thread.UncaughtExceptionHandler) (t, e) -> passedOn[0] = e);
        RuntimeException crash = new RuntimeException("boom");
        // The app installed the crash handler as the default handler, so calling the default
        // handler runs it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        File[] logs = new File(app.getExternalCacheDir(), "log").listFiles();
        // Exactly one file is expected under the external cache's log folder.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith("_crash.log"));
        assertEquals(crash, passedOn[0]);
    }

    @Test
    public void localeChangeRefreshesEffectNames() {
        // A stale name is set first, so only a refresh triggered by the broadcast can make the
        // assertion pass.
        MagicVoiceManager.INSTANCE.getFmodMagicInfo(true).get(1).setLocalVoiceName("old name");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The receiver runs on the main looper, so the broadcast is handled only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.magic_voice_title_dark), MagicVoiceManager.INSTANCE.getFmodMagicInfo(true).get(1).getLocalVoiceName());
    }
}
