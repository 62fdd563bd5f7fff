/*
 * Plays user-chosen asset sounds for phone events. When the call state is ringing it plays the
 * sound stored under "android_ring_soundy" and turns ring mode on. Off-hook and idle release the
 * player, and idle also turns ring mode off. An incoming SMS plays the "android_ring_sms_soundy"
 * sound through the play-once call. The static isRinging flag is shared with
 * CallerNotificationListenerService, which stays silent while it is true.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo;

import unnamed.RingVolumeHelper;
import unnamed.LogUtils;
import unnamed.RingUtils;
import unnamed.AppStats;

public class PhoneStateReceiver extends BroadcastReceiver {

    private Context context = null;
    private TelephonyManager tm;
    /**
     * Static so it outlives this receiver instance and can be read by the notification listener.
     */
    public static boolean isRinging = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The state is read from TelephonyManager at delivery time, not from the intent's extras.
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        LogUtils.d("PhoneStateReceiver", "onReceive");
        try {
            // An empty default keeps the equals checks below from failing on a null action.
            String phoneAction = "";
            if (intent.getAction() != null) {
                phoneAction = intent.getAction();
            }
            // 如果是拨打电话
            if (phoneAction.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            } else if (phoneAction.equals("android.intent.action.PHONE_STATE")) {
                // 如果是来电
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Set before the sound lookup, so the flag is true even when no ringtone
                        // is configured.
                        isRinging = true;
                        SoundyInfo ringtone = RingUtils.getSoundyRing("android_ring_soundy");
                        if (ringtone != null) {
                            RingUtils.setRingMode(true);
                            // Uses the context field stored at the top of onReceive.
                            RingVolumeHelper.playMusicInAsset(PhoneStateReceiver.this.context, ringtone.getRes());
                            AppStats.onUserActive();
                        }
                        LogUtils.d("PhoneStateReceiver", "CALL_STATE_RINGING");
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Off-hook stops playback but leaves ring mode as it is; only idle turns
                        // it off.
                        RingVolumeHelper.releasePlayer();
                        isRinging = false;
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        //挂断
                        RingUtils.setRingMode(false);
                        RingVolumeHelper.releasePlayer();
                        LogUtils.d("PhoneStateReceiver", "CALL_STATE_IDLE");
                        isRinging = false;
                        break;
                    default:
                        break;

                }
            } else if (phoneAction.equals("android.provider.Telephony.SMS_RECEIVED")) {
                LogUtils.d("PhoneStateReceiver", "SMS_RECEIVED");
                // The SMS path never touches isRinging.
                SoundyInfo ringtone = RingUtils.getSoundyRing("android_ring_sms_soundy");
                if (ringtone != null) {
                    RingUtils.setRingMode(true);
                    RingVolumeHelper.playMusicInAssetOnce(PhoneStateReceiver.this.context, ringtone.getRes());
                }
            }
        } catch (Exception e) {
            // Any exception from the lookups or playback is printed and swallowed.
            e.printStackTrace();
        }
    }

}
