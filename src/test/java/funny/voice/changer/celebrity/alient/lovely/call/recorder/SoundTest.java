package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SettingActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SoundyActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SoundyListActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver.PhoneStateReceiver;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.CallerNotificationListenerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.PreferenceStore;
import unnamed.RingUtils;
import unnamed.RingVolumeHelper;

/** Sound board list and the chosen call / SMS / notification sounds. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    @Rule
    public final LocalServices services = new LocalServices();

    @Before
    public void setUp() {
        // The ring state lives in statics that outlast one test.
        RingUtils.setRingMode(false);
        RingVolumeHelper.releasePlayer();
        PhoneStateReceiver.isRinging = false;
        // Every source reports 1000 ms of audio and no preparation delay, so players start without
        // real files.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps each player and its shadow in creation order, so tests can read the last one or
        // count them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            mediaPlayers.add(player);
            players.add(shadow);
        });
        // Do Not Disturb access lets the app silence the ringer; one test takes it back.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        // NORMAL is the mode the restore asserts compare against.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private ShadowMediaPlayer.State lastPlayerState() {
        // Runs posted work first so a pending start has happened; fails if no player was made.
        ShadowLooper.idleMainLooper();
        return players.get(players.size() - 1).getState();
    }

    private void phoneState(int state) {
        // The broadcast carries no state extra, so the state set on TelephonyManager is what the
        // receiver has to go by.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        ShadowLooper.idleMainLooper();
    }

    private SoundyListActivity list() {
        SoundyListActivity activity = Robolectric.buildActivity(SoundyListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_magic_voice);
        // A RecyclerView creates no child views until laid out; 1080 × 1920 is room for every row
        // used here, up to index 4.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return activity;
    }

    private void chooseFromMenu(SoundyListActivity activity, int row, int kind) {
        View item = ((RecyclerView) activity.findViewById(R.id.rv_magic_voice)).getChildAt(row);
        item.findViewById(R.id.iv_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items by index: 0 call, 1 SMS, 2 notification, as the asserts below show.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(kind));
    }

    @Test
    public void listOpensFromHomeAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_open_file).performClick();
        assertEquals(SoundyListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.sb_ringtone).performClick();
        assertEquals(SoundyListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listPlaysATappedSoundAndMarksTheOneChosenPerKind() {
        SoundyListActivity activity = list();
        RecyclerView rv = activity.findViewById(R.id.rv_magic_voice);
        assertEquals(12, rv.getAdapter().getItemCount());
        rv.getChildAt(2).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());

        chooseFromMenu(activity, 2, 0);
        chooseFromMenu(activity, 2, 2);
        chooseFromMenu(activity, 4, 1);
        assertEquals(2, RingUtils.getSoundyRing("android_ring_soundy").getId());
        assertEquals(2, RingUtils.getSoundyRing("android_ring_notification_soundy").getId());
        assertEquals(4, RingUtils.getSoundyRing("android_ring_sms_soundy").getId());
        // Laid out again after the idle so the rebound rows show the new marks.
        ShadowLooper.idleMainLooper();
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals(R.drawable.ico_calls, mark(rv.getChildAt(2), R.id.iv_tag1));
        assertEquals(R.drawable.ico_notifis, mark(rv.getChildAt(2), R.id.iv_tag2));
        assertEquals(R.drawable.ico_messages, mark(rv.getChildAt(4), R.id.iv_tag1));
        // A row chosen for nothing shows the transparent mark.
        assertEquals(R.drawable.background_trans, mark(rv.getChildAt(3), R.id.iv_tag1));
        // The notification sound needs the listener access, so its settings screen opens.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    private static int mark(View row, int id) {
        // Each tag is a container; its drawable sits in the nested imageView.
        ImageView image = row.findViewById(id).findViewById(R.id.imageView);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundBoardGridPlaysOnTapAndSetsTheCallSoundOnASecondTap() {
        SoundyActivity activity = Robolectric.buildActivity(SoundyActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_magic_voice);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(1).findViewById(R.id.gv_icon).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());
        // The first tap only plays the sound.
        assertNull(RingUtils.getSoundyRing("android_ring_soundy"));
        rv.getChildAt(1).findViewById(R.id.gv_icon).performClick();
        assertEquals(1, RingUtils.getSoundyRing("android_ring_soundy").getId());
    }

    @Test
    public void soundBoardListsEachSoundOnceAfterANewIntent() {
        ActivityController<SoundyActivity> board = Robolectric.buildActivity(SoundyActivity.class).setup();
        RecyclerView rv = board.get().findViewById(R.id.rv_magic_voice);
        int count = rv.getAdapter().getItemCount();
        // A new intent must not append the sounds a second time.
        board.newIntent(new Intent());
        assertEquals(count, rv.getAdapter().getItemCount());
    }

    @Test
    public void withoutDoNotDisturbAccessTheCallSoundAsksForItFirst() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        SoundyListActivity activity = list();
        chooseFromMenu(activity, 0, 0);
        assertNull(RingUtils.getSoundyRing("android_ring_soundy"));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void ringingPlaysTheCallSoundAnsweringStopsItAndIdleRestoresTheRinger() {
        PreferenceStore.putInt("android_ring_soundy", 3);
        // The chosen call sound is stored before the services start.
        services.create();
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        // While ringing, the system ringer is silenced and the ring stream muted, and the chosen
        // sound loops in their place.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());
        assertTrue(mediaPlayers.get(0).isLooping());
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        // END means the player was released on answering, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
    }

    @Test
    public void aCallWithoutAChosenSoundLeavesTheRingerModeAsItWas() {
        // With no call sound chosen, the call must leave vibrate untouched and create no player.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        services.create();
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(players.isEmpty());
    }

    @Test
    public void smsPlaysItsSoundOnceAndThenRestoresTheRinger() {
        PreferenceStore.putInt("android_ring_sms_soundy", 5);
        services.create();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());
        // An SMS sound plays once, unlike the looping call sound.
        assertFalse(mediaPlayers.get(0).isLooping());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // 2 s of looper time runs past the 1000 ms duration each player reports.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));

        // a call after it ends with the ringer as it was before the SMS
        PreferenceStore.putInt("android_ring_soundy", 3);
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void aPostedNotificationPlaysItsSoundOncePerGroupAndNotWhileRinging() {
        PreferenceStore.putInt("android_ring_notification_soundy", 9);
        CallerNotificationListenerService service = Robolectric.buildService(CallerNotificationListenerService.class).create().get();
        service.onNotificationPosted(posted("chat"));
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());
        // The same group again plays nothing; a new group does, hence two players.
        service.onNotificationPosted(posted("chat"));
        service.onNotificationPosted(posted("mail"));
        assertEquals(2, players.size());
        // isRinging is a static flag, set here directly in place of a call.
        PhoneStateReceiver.isRinging = true;
        service.onNotificationPosted(posted("news"));
        assertEquals(2, players.size());
    }

    private StatusBarNotification posted(String group) {
        // Only the group matters to these checks; the channel id "c" and the other fields are
        // filler.
        Notification notification = new Notification.Builder(app, "c").setGroup(group).build();
        return new StatusBarNotification(app.getPackageName(), app.getPackageName(), 1, null, Process.myUid(), 0, 0,
                notification, Process.myUserHandle(), 0);
    }
}
