package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;

import com.android.easyswipe.service.SwipeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SettingActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SoundyListActivity;
import unnamed.AppInfo;
import unnamed.EasySwipeController;
import unnamed.PreferenceStore;
import unnamed.RingUtils;

/** Settings screen and easy swipe. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchesShowTheStoredState() {
        // Both states, because a switch stuck at one value would pass a single case.
        for (boolean on : new boolean[]{false, true}) {
            PreferenceStore.putBoolean("swipe_toogle", on);
            // 0 counts as a chosen ringtone and -1 as none.
            PreferenceStore.putInt("android_ring_soundy", on ? 0 : -1);
            SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
            assertEquals(on, ((Checkable) activity.findViewById(R.id.sb_swipe)).isChecked());
            assertEquals(on, ((Checkable) activity.findViewById(R.id.sb_ringtone)).isChecked());
        }
    }

    @Test
    public void swipeOnAfterOverlayGrantStartsServiceAndOffStopsIt() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Without overlay permission the click first opens the grant screen.
        activity.findViewById(R.id.tv_switch_swipe).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // Granted before the result is delivered, so the activity sees the permission when it
        // handles the result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(PreferenceStore.getBoolean("swipe_toogle", false));
        assertEquals(SwipeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Pressing the switch itself turns swipe off again.
        activity.findViewById(R.id.sb_swipe).performClick();
        assertFalse(PreferenceStore.getBoolean("swipe_toogle", true));
        assertEquals(SwipeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void swipeOnHandleShowsAppsAndTapLaunchesOne() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Two launcher apps, one ordinary and one calendar, since the calendar is launched another
        // way.
        for (String pkg : new String[]{"com.example.notes", "com.android.calendar"}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }

        SwipeService service = Robolectric.setupService(SwipeService.class);
        View handle = overlay(service, R.id.swipe_handle);
        shadowOf(Looper.getMainLooper()).idle();
        // only the edge strip takes touches, not the whole screen
        float density = app.getResources().getDisplayMetrics().density;
        // The handle is 12 × 96 dp; at density 2 that is 24 × 192 px.
        assertEquals(Math.round(12 * density), handle.getWidth());
        assertEquals(Math.round(96 * density), handle.getHeight());

        swipe(handle);
        tapApp(service, "com.example.notes");
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Launching an app closes the panel.
        assertNull(overlay(service, R.id.swipe_app_grid));

        // Calendar opens at the current time, in a new task as the service has none
        swipe(handle);
        tapApp(service, "com.android.calendar");
        Intent calendar = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, calendar.getAction());
        assertTrue(calendar.getData().toString().startsWith("content://com.android.calendar/time/"));

        // HideSwipeEvent closes an open panel
        swipe(handle);
        EasySwipeController.hideEasySwipe();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay(service, R.id.swipe_app_grid));
    }

    private static void swipe(View handle) {
        // A drag from x 500 to x 200 at the same height; both events share downTime 0.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 500, 300, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 300, 0));
    }

    private static void tapApp(Context service, String pkg) {
        GridView grid = (GridView) overlay(service, R.id.swipe_app_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (pkg.equals(((AppInfo) grid.getAdapter().getItem(i)).getPackageName())) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void ringtoneOnOpensSoundListAndOffClearsTheSound() {
        // With -1 (none) the click opens the sound list; with 0 (chosen) it clears the sound.
        PreferenceStore.putInt("android_ring_soundy", -1);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.sb_ringtone).performClick();
        assertEquals(SoundyListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PreferenceStore.putInt("android_ring_soundy", 0);
        activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.sb_ringtone).performClick();
        assertFalse(RingUtils.isSoundyRing());
    }

    /**
     * The service's views are added through the WindowManager, not an activity, so they are looked
     * up there; null once the panel is gone.
     */
    private static View overlay(Context service, int id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            View found = view.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
