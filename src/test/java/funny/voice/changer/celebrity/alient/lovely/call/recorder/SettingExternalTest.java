package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.setting.external.ui.SettingExternalActivity;
import com.android.setting.receiver.HeadphoneBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.PreferenceStore;
import unnamed.SettingsManager.SettingType;
import unnamed.ShowHistory;

/** The screen shown when a system setting changes, behind AdConfig's setting-external gates. */
@RunWith(RobolectricTestRunner.class)
public class SettingExternalTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);

    /** Gates open, in the prefs ServerParamManager fills from the server config. */
    @Before
    public void openGates() {
        // Interval 0 and the per-type mSelfInterval 0 and mDelayTime 0 remove every wait;
        // mPopupNumber 10 leaves room for several shows a day.
        ApplicationEx.getInstance().getGlobalADPreference().edit()
                .putBoolean("pref_setting_ext_isCommercialValid", true).putInt("pref_setting_ext_show_interval", 0).apply();
        for (SettingType type : SettingType.values()) {
            param(type, "{\"mEnable\":true,\"mPopupNumber\":10,\"mSelfInterval\":0,\"mDelayTime\":0,\"mDCT\":0}");
        }
    }

    @Test
    public void eachChangeOpensItsCardAdjustOpensSettingsAndCloseCountsTheShow() {
        // Reading the device name needs BLUETOOTH_CONNECT on newer API levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice buds = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(buds).setName("Buds");
        // The volume card quotes the current music volume, 7 here.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Each column is read by index and cast below, so the order of the columns must stay
        // fixed.
        Object[][] kinds = {
                // change, type, text view, text, button to press, settings it opens
                {new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra("scale", 100),
                        SettingType.BATTERY, R.id.iv_top_item_title, app.getString(R.string.is_low_battery, "15"), R.id.top_item_close, null},
                {new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1),
                        SettingType.HEADPHONE, R.id.iv_top_item_title, app.getString(R.string.heandset_insertion), R.id.top_item_close, null},
                {new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13),
                        SettingType.HOTSPOT, R.id.iv_top_item_title, app.getString(R.string.hotsspot_on), R.id.top_item_close, null},
                {new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, buds),
                        SettingType.BLUETOOTH, R.id.tv_tips, app.getString(R.string.bluet_connected, "Buds"), R.id.tv_adjust, Settings.ACTION_BLUETOOTH_SETTINGS},
                {new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC),
                        SettingType.VOLUME, R.id.tv_tips, app.getString(R.string.volume_warning, "7"), R.id.tv_adjust, Settings.ACTION_SOUND_SETTINGS},
                {new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION),
                        SettingType.RINGER_MODE, R.id.tv_tips, app.getString(R.string.model_v), R.id.tv_adjust, Settings.ACTION_SOUND_SETTINGS},
                {null, SettingType.BRIGHTNESS, R.id.tv_tips, app.getString(R.string.brightness_se_tips, "100"), R.id.tv_adjust, Settings.ACTION_DISPLAY_SETTINGS},
                {new Intent(Intent.ACTION_WALLPAPER_CHANGED),
                        SettingType.WALLPAPER, R.id.wa_title, app.getString(R.string.wa_title), R.id.wa_right, null},
        };
        for (Object[] kind : kinds) {
            // Battery, hotspot and ringer receivers drop their first delivery, so each change is sent twice.
            change((Intent) kind[0]);
            Intent opened = change((Intent) kind[0]);
            // kind[1] + "" names the failing type in the message.
            assertNotNull(kind[1] + "", opened);
            // Counted before the screen opens, because the close, not the opening, adds the show.
            int shows = ShowHistory.getTodayShowCount((SettingType) kind[1]);
            SettingExternalActivity activity = Robolectric.buildActivity(SettingExternalActivity.class, opened).setup().get();
            TextView text = activity.findViewById((Integer) kind[2]);
            assertTrue(kind[1] + "", text.isShown());
            assertEquals(kind[3], text.getText().toString());

            activity.findViewById((Integer) kind[4]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the cards with an adjust button lead to a settings screen.
            if (kind[5] != null) {
                assertEquals(kind[5], shadowOf(app).getNextStartedActivity().getAction());
            }
            assertTrue(activity.isFinishing());
            assertEquals(shows + 1, ShowHistory.getTodayShowCount((SettingType) kind[1]));
        }
    }

    @Test
    public void aBatteryThatIsNotLowClosesItsScreen() {
        Intent charged = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra("scale", 100);
        change(charged); // the battery receiver drops its first delivery
        SettingExternalActivity activity = Robolectric.buildActivity(SettingExternalActivity.class, change(charged)).setup().get();
        // The activity finishes itself once its posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHeadsetStateReplayedAtRegistrationOpensNothing() {
        Intent plug = new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1);
        // A sticky broadcast reaches the receivers already registered and is also kept for later
        // ones.
        app.sendStickyBroadcast(plug);
        // The "nothing" action only makes change() idle the looper and collect the screen the plug
        // started.
        assertNotNull(change(new Intent("nothing"))); // the plug as it happens opens its card
        // Registering hands the kept plug intent to this new receiver at once.
        app.registerReceiver(new HeadphoneBroadcastReceiver(), new IntentFilter(plug.getAction()));
        assertNull(change(new Intent("nothing"))); // its replay to a new receiver does not
    }

    @Test
    public void aClosedGateOpensNothing() {
        SharedPreferences adPrefs = ApplicationEx.getInstance().getGlobalADPreference();
        // Each entry closes one gate alone: the commercial flag, the per-type switch, the start
        // delay, the shared interval after a show just now, the per-type interval after a show
        // just now, and the daily count with one show recorded.
        Runnable[] closedGates = {
                () -> adPrefs.edit().putBoolean("pref_setting_ext_isCommercialValid", false).apply(),
                () -> param(SettingType.HEADPHONE, "{\"mEnable\":false,\"mPopupNumber\":10}"),
                () -> param(SettingType.HEADPHONE, "{\"mEnable\":true,\"mPopupNumber\":10,\"mDelayTime\":60}"),
                () -> {
                    adPrefs.edit().putInt("pref_setting_ext_show_interval", 30).apply();
                    PreferenceStore.putLong("last_show_setting_external_time", System.currentTimeMillis());
                },
                () -> {
                    param(SettingType.HEADPHONE, "{\"mEnable\":true,\"mPopupNumber\":10,\"mSelfInterval\":30}");
                    ShowHistory.setLastShowTimeForType(SettingType.HEADPHONE, System.currentTimeMillis());
                },
                () -> {
                    param(SettingType.HEADPHONE, "{\"mEnable\":true,\"mPopupNumber\":1}");
                    ShowHistory.setTodayShowCount(SettingType.HEADPHONE);
                },
        };
        for (Runnable closeGate : closedGates) {
            // Reopens all gates and clears both last-show times, so each case fails on its own
            // gate and not on one left by the case before it.
            openGates();
            PreferenceStore.putLong("last_show_setting_external_time", 0);
            ShowHistory.setLastShowTimeForType(SettingType.HEADPHONE, 0);
            closeGate.run();
            assertNull(change(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0)));
        }
    }

    private void param(SettingType type, String json) {
        // Keyed by the lowercase enum name, e.g. HEADPHONE is stored under "headphone".
        ApplicationEx.getInstance().getSettingExtPreference().edit().putString(type.name().toLowerCase(), json).apply();
    }

    /** Sends a change (null: a brightness change) and returns the screen it opened, if any. */
    private Intent change(Intent broadcast) {
        if (broadcast == null) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
            // Robolectric's settings store does not notify observers as the settings provider does.
            app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        } else {
            app.sendBroadcast(broadcast);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent opened = null;
        // Drains every started activity and keeps the last, so none carries over to a later call.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened = next;
        }
        return opened;
    }
}
