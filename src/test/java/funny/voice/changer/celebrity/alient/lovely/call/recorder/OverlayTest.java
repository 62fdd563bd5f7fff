package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MagicSelectActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.TransferActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedOverlayAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVoiceInfo;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.JobLocalService;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.JobRemoteService;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.LocalService;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.RemoteService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AudioFileUtils;
import unnamed.DraggableTouchListener;
import unnamed.KeepLiveService;
import unnamed.PreferenceStore;

/** Floating voice window and the keep-alive services. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();

    @Rule
    public final LocalServices services = new LocalServices();

    /** This test's overlay windows (services of earlier tests stay on the event bus). */
    private List<View> windows() {
        // Idles first so that windows added by posted work are counted.
        ShadowLooper.idleMainLooper();
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // The window manager shadow also holds windows added under other contexts, so only
            // views on this application's context are kept.
            if (view.getContext() == app) views.add(view);
        }
        return views;
    }

    private static View shown(List<View> views, boolean large) {
        for (View view : views) {
            // With large set, this picks the visible window that holds the saved-voice list
            // (rv_audio). Otherwise it picks the first visible window without that list.
            if (view.getVisibility() == View.VISIBLE && (view.findViewById(R.id.rv_audio) != null) == large) return view;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and meta state are 0 because only the action and position matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void windowFromHomeGrowsToSavedVoicesPlaysOneAndDragsToCloseToHide() throws Exception {
        try (FileOutputStream out = new FileOutputStream(AudioFileUtils.getMagicVoiceFile("hello"))) {
            out.write(new byte[2048]);
        }
        // Preconditions: overlays are allowed, the guide counts as shown, LocalService is reported
        // as running, and every media source reports a length of 1000 ms.
        ShadowSettings.setCanDrawOverlays(true);
        app.getDatePreference().edit().putBoolean("guide_window_has_show", true).commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocalService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        services.create();

        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.layout_window).performClick();
        // The window press adds three windows, and the close target is the first of them.
        assertEquals(3, windows().size());
        View close = windows().get(0);
        // Every window sits at 0,0 here; the close target goes to the bottom as its gravity puts it.
        close.layout(0, 1500, 1080, 1800);
        View small = shown(windows(), false);
        touch(small, MotionEvent.ACTION_DOWN, 10, 10);
        touch(small, MotionEvent.ACTION_UP, 10, 10);
        View large = shown(windows(), true);
        assertEquals(View.GONE, small.getVisibility());

        RecyclerView rv = large.findViewById(R.id.rv_audio);
        // A fixed layout gives the list real rows, so child 0 exists.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        TextView name = rv.getChildAt(0).findViewById(R.id.tv_name);
        // Row titles are numbered from 1.
        assertEquals("1.hello", name.getText().toString());
        name.performClick();
        ShadowLooper.idleMainLooper();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Playback sets the music stream to 80% of its maximum, truncated. For example, a maximum
        // of 15 gives 12.
        assertEquals((int) (0.8 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        large.findViewById(R.id.iv_record).performClick();
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(MagicSelectActivity.class.getName(), record.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((record.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(View.VISIBLE, small.getVisibility());

        // Moves the close target over the point where the drag below ends.
        close.layout(0, 0, 1080, 300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(small, MotionEvent.ACTION_DOWN, 50, 50);
        touch(small, MotionEvent.ACTION_MOVE, 90, 90);
        // The close target shows while the small window is being dragged.
        assertEquals(View.VISIBLE, close.getVisibility());
        touch(small, MotionEvent.ACTION_UP, 90, 90);
        // Releasing over the close target removes the small and large windows and hides the close
        // target. Only the close target stays added.
        assertEquals(Collections.singletonList(close), windows());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aSlideWithinTheScreensTouchSlopIsATap() {
        // The service is built but not created; only its window manager is used.
        LocalService service = Robolectric.buildService(LocalService.class).get();
        View window = new View(app);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).addView(window, params);
        // An array, so the anonymous callback can count taps.
        int[] taps = {0};
        window.setOnTouchListener(new DraggableTouchListener(service, params, window, new View(app),
                new DraggableTouchListener.EmptyTouchCallback() {
                    @Override
                    public void onClick() {
                        taps[0]++;
                    }
                }));
        // 20 px is past the unscaled touch slop but within the one scaled to this density.
        touch(window, MotionEvent.ACTION_DOWN, 0, 0);
        touch(window, MotionEvent.ACTION_MOVE, 20, 0);
        touch(window, MotionEvent.ACTION_UP, 20, 0);
        assertEquals(1, taps[0]);
    }

    @Test
    public void onePressStartsTheServiceWithItsWindowWhileOtherStartsShowNone() {
        ShadowSettings.setCanDrawOverlays(true);
        app.getDatePreference().edit().putBoolean("guide_window_has_show", true).commit();
        app.startLocalService(); // as settings and the sound board start it
        // A service started without the window press adds no windows.
        services.create().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertTrue(windows().isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.layout_window).performClick();
        // After the press, the next start adds all three windows, with the small one visible.
        services.create().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals(3, windows().size());
        assertNotNull(shown(windows(), false));
    }

    @Test
    public void localServiceGoesForegroundOnlyWhenASoundIsSet() {
        LocalService quiet = services.create();
        assertNull(shadowOf(quiet).getLastForegroundNotification());

        // Any stored value, even 0, makes the service go foreground.
        PreferenceStore.putInt("android_ring_soundy", 0);
        LocalService service = services.create();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification id and the channel id are fixed values.
        assertEquals(7808, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("vc.app.ch.notifi", notification.getChannelId());
        assertEquals(app.getString(R.string.title_running_foreground), shadowOf(notification).getContentText());
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void remoteServiceBindsLocalServiceAndBindsAgainWhenItDrops() throws Exception {
        IBinder local = services.create().onBind(new Intent());
        assertEquals("LocalService", ((KeepLiveService) local).getServiceName());
        // Robolectric hands this binder to any bind of LocalService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), local);

        RemoteService remote = Robolectric.buildService(RemoteService.class).create().get();
        ShadowLooper.idleMainLooper();
        // RemoteService binds LocalService once on create. A dropped connection makes it bind
        // again, which gives two recorded connections.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, LocalService.class));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("RemoteService", ((KeepLiveService) remote.onBind(new Intent())).getServiceName());
    }

    @Test
    public void transferSchedulesBothJobsAndEachJobStartsTheOtherSide() {
        Robolectric.buildActivity(TransferActivity.class).setup();
        List<String> jobs = new ArrayList<>();
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            jobs.add(job.getService().getClassName());
        }
        // Sorted because the pending jobs come back in no fixed order.
        Collections.sort(jobs);
        assertEquals(java.util.Arrays.asList(JobLocalService.class.getName(), JobRemoteService.class.getName()), jobs);

        // The jobs never read their parameters here, so null is passed.
        Robolectric.buildService(JobLocalService.class).create().get().onStartJob(null);
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JobRemoteService remoteJob = Robolectric.buildService(JobRemoteService.class).create().get();
        remoteJob.onStartJob(null);
        assertEquals(RemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second job within 10 s starts nothing.
        remoteJob.onStartJob(null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aClipThatFailsToOpenLeavesTheOthersPlayable() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Setting this clip as the data source throws IOException. Its row must stay not playing
        // while the next row still plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/gone.wav"), new IOException("gone"));
        ArrayList<SavedVoiceInfo> voices = new ArrayList<>();
        for (String path : new String[] {"/gone.wav", AudioFileUtils.getMagicVoiceFile("hello").getPath()}) {
            SavedVoiceInfo voice = new SavedVoiceInfo();
            // The title is the path, so each row is easy to tell apart.
            voice.path = voice.title = path;
            voices.add(voice);
        }
        RecyclerView rv = new RecyclerView(app);
        rv.setLayoutManager(new LinearLayoutManager(app));
        rv.setAdapter(new SavedOverlayAdapter(app, voices));
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.getChildAt(0).findViewById(R.id.tv_name).performClick();
        rv.getChildAt(1).findViewById(R.id.tv_name).performClick();
        assertFalse(voices.get(0).isPlay);
        assertTrue(voices.get(1).isPlay);
    }
}
