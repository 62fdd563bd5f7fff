/*
 * Plays the sound stored under "android_ring_notification_soundy" when a notification is posted,
 * at most once per notification group. Each post records its group, with the sort key, in
 * notificationGroups, and removal drops that group, so a group sounds again only after one of its
 * notifications has been removed. No sound plays while PhoneStateReceiver.isRinging is true.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.service;

import android.app.Notification;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.ArrayMap;

import androidx.annotation.RequiresApi;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver.PhoneStateReceiver;

import unnamed.RingVolumeHelper;
import unnamed.LogUtils;
import unnamed.RingUtils;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class CallerNotificationListenerService extends NotificationListenerService {

    /**
     * Maps notification group to the last sort key seen. Notifications without a group all share
     * the null key.
     */
    ArrayMap<String, String> notificationGroups = new ArrayMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("CallerNotificationListenerService", "onCreate");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtils.d("CallerNotificationListenerService", "Notification removed");
        Notification notification = sbn.getNotification();
        notificationGroups.remove(notification.getGroup());
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtils.d("CallerNotificationListenerService", "Notification_RECEIVED");
        Notification notification = sbn.getNotification();
        String group = notification.getGroup();
        SoundyInfo notification_ringtone = RingUtils.getSoundyRing("android_ring_notification_soundy");
        if (notification_ringtone != null
                && !notificationGroups.containsKey(notification.getGroup())
                && !PhoneStateReceiver.isRinging) {
            RingVolumeHelper.playMusicInAssetOnce(this, notification_ringtone.getRes());
        }
        // The group is recorded even when no sound played. For example, two posts in group "g":
        // the first may sound, and the second finds "g" already present and stays silent.
        notificationGroups.put(notification.getGroup(), notification.getSortKey());
    }

    @Override
    public void onDestroy() {
        notificationGroups.clear();
        notificationGroups = null;
        super.onDestroy();
    }
}
