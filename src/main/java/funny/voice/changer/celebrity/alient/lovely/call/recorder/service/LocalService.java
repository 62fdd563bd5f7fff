/*
 * Runs a long-lived service that owns three floating windows: a draggable small button, a
 * hidden-by-default list of saved voice recordings, and a full-width strip at the bottom. onCreate
 * registers with EventBus, prepares the window manager, registers broadcast receivers, sets a
 * repeating alarm, fetches server parameters and, on API 26+, may go foreground. Integer messages
 * posted on EventBus then drive the windows: 0 shows them, 1 removes the button and list, 2
 * rescans recordings, 3 stops the service. The small and large windows update each other's
 * LayoutParams while dragged, so they stay at the same height. onDestroy undoes the registrations
 * and removes every window, and RemoteService keeps a binding to this service through onBind.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.AudioRecordActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SplashActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedOverlayAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVoiceInfo;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver.CallerCommonReceiver;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver.HomeKeyEventReceiver;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.receiver.PhoneStateReceiver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityNavigator2;
import unnamed.TaskRunner;
import unnamed.MessageHolder;
import unnamed.GuideDialog;
import unnamed.ServerParamManager;
import unnamed.EasySwipeManager;
import unnamed.AudioFileUtils;
import unnamed.ScreenUtils;
import unnamed.LogUtils;
import unnamed.RingUtils;
import unnamed.ToastUtils;
import unnamed.DraggableTouchListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.AppStats;
import unnamed.KeepLiveService;

public class LocalService extends Service {

    /**
     * Set to this object in onCreate and cleared in onDestroy, so it is non-null only while a
     * LocalService is alive.
     */
    private static LocalService instance;
    private static ExecutorService executor = Executors.newFixedThreadPool(4);

    WindowManager.LayoutParams smallLayoutParams;
    FrameLayout smallOverlayView;

    WindowManager.LayoutParams largeLayoutParams;
    FrameLayout closeOverlayView;

    WindowManager.LayoutParams closeLayoutParams;
    FrameLayout largeOverlayView;

    WindowManager windowManager;
    LayoutInflater layoutInflater;

    SavedOverlayAdapter overlayAdapter;
    private PhoneStateReceiver phoneStateReceiver;

    private HomeKeyEventReceiver homeKeyReceiver;
   private CallerCommonReceiver callerCommonReceiver;

    /**
     * Filled by reloadSavedVoices and handed by reference to the list adapter, so it is cleared
     * and refilled in place rather than replaced while the adapter exists.
     */
    private ArrayList<SavedVoiceInfo> savedVoices = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // The binder only reports this class's simple name; RemoteService binds with
        // BIND_AUTO_CREATE, which creates this service if needed and gives it a connection to
        // watch.
        return new KeepLiveService.Stub() {
            @Override
            public String getServiceName() {
                return LocalService.class.getSimpleName();
            }
        };
    }

    @Override
    public void onCreate() {
        LogUtils.debug("LocalService", "onCreate");
        LogUtils.debug("RingtoneService", "onCreate");
        super.onCreate();
        LocalService.instance = this;
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // onCreate on a still-registered object from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FlurryAgent.onStartSession(this);
        // Must run before any window is added, since every add and update goes through the
        // windowManager and layoutInflater set here.
        initWindowServices();
        registerReceivers();
        scheduleCommonCheck();
        // 拉取服务器参数
        ServerParamManager.getInstance().getParamFromServer();
        scheduleServerSync();
        // Only on API 26+ and only when RingUtils.isSoundyRing() holds does the service enter the
        // foreground; onStartCommand skips foreground on 26+, so otherwise no notification is
        // posted. Any failure is logged and the service carries on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RingUtils.isSoundyRing()) {
            try {
                // The id is read from preferences with 7808 as default, the same lookup
                // onStartCommand uses, so both paths post under one id.
                int notification_id = ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_notifi_running_id", 7808);
                String CHANNEL_ID = "vc.app.ch.notifi"; // 通道 ID
                String CHANNEL_NAME = getString(R.string.app_name);// 通道名称
                int importance = NotificationManager.IMPORTANCE_LOW;  // 设置通道的重要性级别
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                // 创建通知构建器
                Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                        // 通知的内容、图标等
                        .setContentText(getString(R.string.title_running_foreground))
                        .setSmallIcon(R.drawable.icon_small_launcher) // 设置通知图标
                        .setAutoCancel(true); // 点击通知后自动取消
                // 创建 PendingIntent
                Intent intent = new Intent(getApplicationContext(),SplashActivity.class); // 创建意图
                // Marks the launch so the activity opened from this notification can tell where it
                // came from.
                intent.putExtra("from_request","notifi_foreground");

                // FLAG_UPDATE_CURRENT with request code 0 makes an existing PendingIntent for the
                // same activity take this intent's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent); // 将 PendingIntent 设置为通知的点击操作
                // 将通知构建为 Notification 对象，并启动前台服务
                startForeground(notification_id, builder.build());
                LogUtils.debug("LocalService", "localservice silentForegroundNotification startforeground: ");

            } catch (Exception e) {
                LogUtils.log("LocalService", "localservice silentForegroundNotification exception: " + e.getMessage());
            }

        }
        AppStats.onUserActive();
        // Registered on the application context, which is also where onDestroy unregisters it.
        registerPhoneReceiver(ApplicationEx.getInstance());

    }


    private void scheduleCommonCheck() {

        Calendar calendar = Calendar.getInstance(); // 创建一个 Calendar 实例
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // The first broadcast fires one minute after creation, then every 90 minutes (5,400,000
        // ms); the action is one that callerCommonReceiver filters for in registerReceivers, so
        // the alarm reaches it.
        long timeInMillis = System.currentTimeMillis() + 60L * 1000;
        // 每 90 分钟执行一次
        scheduleBroadcast("android.intent.action.COMMON_CHECK_24", timeInMillis, 90L * 60L * 1000L, 22);
    }

    /**
     * Builds a broadcast PendingIntent keyed by action and requestCode; setRepeating replaces any
     * alarm set with an equal PendingIntent, so a later onCreate reschedules the same alarm
     * instead of adding a second one. RTC_WAKEUP wakes the device at each wall-clock trigger.
     */
    private void scheduleBroadcast(String action, long nextRunTime, long intervalMillis, int requestCode) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE); // 使用 Service 的 Context 对象
        Intent intent = new Intent(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.setRepeating(AlarmManager.RTC_WAKEUP, nextRunTime, intervalMillis, pendingIntent);
        LogUtils.debug("LocalService", " startScheduledTask: " + action);
    }

    /**
     * Both receivers are registered on the application context, not the service, and onDestroy
     * unregisters them from the same context.
     */
    private void registerReceivers() {

        // 1. 监听HOME KEY事件
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeKeyReceiver = new HomeKeyEventReceiver();
        ApplicationEx.getInstance().registerReceiver(homeKeyReceiver, filter1);

        // 2. 定时检查 / 解锁 / 屏保 / 电量广播
        IntentFilter intentFilter = new IntentFilter();
        // The two custom actions arrive from alarms; only COMMON_CHECK_24 is scheduled in this
        // class.
        intentFilter.addAction("android.intent.action.RANDOM_CALLER_24");
        intentFilter.addAction("android.intent.action.COMMON_CHECK_24");
        //  添加屏幕的广播
        intentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
        intentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the last battery
        // intent right after registering.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        callerCommonReceiver = new CallerCommonReceiver();
        ApplicationEx.getInstance().registerReceiver(callerCommonReceiver, intentFilter);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("LocalService", "onStartCommand");
        LogUtils.debug("RingtoneService", "onStartCommand");

        // Counted on every start command, including sticky restarts where intent is null.
        AppStats.onServiceRestart();
        // the window entries start the service with show_overlay, as a running one gets MessageHolder(0)
        if (intent != null && intent.getBooleanExtra("show_overlay", false))
            toggleOverlay();

        // >= Android 8.0 不在此处启动前台通知
        if (Build.VERSION.SDK_INT >= 26) {
            return START_STICKY;
        }
        LogUtils.debug("LocalService", "LocalService onStartCommand");

        Notification notification;
        // Below API 11 the notification is filled through setLatestEventInfo by reflection, since
        // that method is absent from newer SDKs; if the call fails it is logged and the
        // notification keeps only its icon.
        if (Build.VERSION.SDK_INT < 11) {
            //Below Android 3.0
            notification = new Notification();
            notification.icon = R.mipmap.ic_launcher;
            try {
                notification.getClass()
                        .getMethod("setLatestEventInfo",
                                Context.class,
                                CharSequence.class,
                                CharSequence.class,
                                PendingIntent.class)
                        .invoke(notification, this,
                                "Foreground Service Started.",
                                "Foreground service",
                                null);
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException |
                     InvocationTargetException e) {
                LogUtils.log("LocalService", "Local service onstart Method not found");
            }
        } else { //Android 3.0 and up
            // From API 11 to 25 a builder is used, with a tap opening MainActivity.
            notification = new Notification.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0,
                            new Intent(this, MainActivity.class), 0))
                    .setSmallIcon(R.drawable.icon_small_launcher)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
        }

        // Same preference id and default as in onCreate.
        startForeground(ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_notifi_running_id", 7808), notification);

        return START_STICKY;
    }

    /**
     * Runs on the main thread because every case touches window views. Message 3 stops the
     * service, whose onDestroy then removes all windows; any value other than 0 to 3 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEventBus(MessageHolder holder) {
        switch (holder.getMessage()) {
            case 0:
                toggleOverlay();
                break;
            case 1:
                hideOverlays();
                break;
            case 2:
                reloadSavedVoices();
                break;
            case 3:
                stopSelf();
                break;
        }
    }

    private void toggleOverlay() {
        // When all three windows already exist nothing is created: a visible button or list only
        // shows a toast, otherwise the button is made visible again.
        if (closeOverlayView != null && smallOverlayView != null && largeOverlayView != null) {
            if ((smallOverlayView.getVisibility() == View.VISIBLE || largeOverlayView.getVisibility() == View.VISIBLE)) {
                ToastUtils.showToast(this, getString(R.string.voice_message_started), Toast.LENGTH_SHORT);
            } else {
                smallOverlayView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The close strip is created first because both drag listeners receive closeOverlayView
        // when built. After hideOverlays only this strip survives, so the next call rebuilds the
        // button and the list.
        if (closeOverlayView == null) addCloseOverlay();

        if (smallOverlayView == null) {
            addSmallOverlay();
            FlurryAgent.logEvent("Float Button----SHOW");
        } else {
            if (smallOverlayView.isAttachedToWindow() && smallOverlayView.getVisibility() == View.GONE)
                showSmallOverlay();
        }

        // Added right after the button, whose drag callbacks read largeLayoutParams and
        // largeOverlayView.
        if (largeOverlayView == null) addLargeOverlay();
    }

    private void initWindowServices() {
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = LayoutInflater.from(getApplication());
    }

    /**
     * Inflates and attaches the button, then hands it to DraggableTouchListener: a tap opens the
     * list, each drag step copies y into the list window, and releasing snaps the button sideways.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addSmallOverlay() {
        smallOverlayView = (FrameLayout) layoutInflater.inflate(R.layout.view_window_overlay_small, null);
        smallLayoutParams = createSmallLayoutParams();
        windowManager.addView(smallOverlayView, smallLayoutParams);
        smallOverlayView.setOnTouchListener(
                new DraggableTouchListener(this, smallLayoutParams, smallOverlayView, closeOverlayView,
                        new DraggableTouchListener.TouchCallback() {
                            @Override
                            public void onClick() {
                                showLargeOverlay();
                            }

                            @Override
                            public void onTouch(int x, int y) {
                                // Keeps the list window at the same height as the button during a
                                // drag.
                                largeLayoutParams.y = y;
                                windowManager.updateViewLayout(largeOverlayView, largeLayoutParams);

                                // While dragging, the width is fixed at the measured pixel width
                                // plus one; onTouchEnd sets WRAP_CONTENT again.
                                smallLayoutParams.width = smallOverlayView.getWidth() + 1;
                                windowManager.updateViewLayout(smallOverlayView, smallLayoutParams);
                            }

                            @Override
                            public void onTouchEnd() {
                                // The side decides the animation style for both windows: x >= 0
                                // picks Translucent_Reserve_Left, negative x picks
                                // Translucent_Reserve.
                                int style = smallLayoutParams.x >= 0 ? R.style.Translucent_Reserve_Left : R.style.Translucent_Reserve;
                                largeLayoutParams.windowAnimations = style;
                                smallLayoutParams.windowAnimations = style;
                                windowManager.updateViewLayout(largeOverlayView, largeLayoutParams);

                                smallLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                // computeSmallXOffset keeps the sign of the x the drag ended at,
                                // so the button snaps to the side it was released on.
                                smallLayoutParams.x = computeSmallXOffset();
                                windowManager.updateViewLayout(smallOverlayView, smallLayoutParams);
                            }
                        }));
    }

    /**
     * Builds the list window hidden, wires its zoom-out, record and help buttons, binds the
     * adapter to savedVoices and loads the files before attaching the window; dragging it moves
     * the button's y to match.
     */
    private void addLargeOverlay() {
        largeOverlayView = (FrameLayout) layoutInflater.inflate(R.layout.view_window_overlay_large, null);
        largeOverlayView.findViewById(R.id.iv_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmallOverlay();
            }
        });
        // Stays hidden until showLargeOverlay makes it visible.
        largeOverlayView.setVisibility(View.GONE);
        RecyclerView mRvSaved = largeOverlayView.findViewById(R.id.rv_audio);
        ImageView mIvRecord = largeOverlayView.findViewById(R.id.iv_record);
        ImageView mIvOverlayHelp = largeOverlayView.findViewById(R.id.iv_help);

        mIvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the selection screen only when AudioRecordActivity is not already in
                // front, then collapses to the button in either case.
                if (!ScreenUtils.isForeground(getApplicationContext(), AudioRecordActivity.class.getName())) {
                    ActivityNavigator2.INSTANCE.toMagicSelectActivity(LocalService.this, true);
                }
                showSmallOverlay();

            }
        });

        mIvOverlayHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built from the application context, which has no activity
                        // window, so its window gets the same overlay type as the floating
                        // windows, chosen by SDK level.
                        GuideDialog guideDialog = new GuideDialog(getApplicationContext());
                        if(Build.VERSION.SDK_INT >= 26) {
                            guideDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {
                            guideDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                        guideDialog.show();

                    }
                });
            }
        });

        mRvSaved.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter holds the same list object that reloadSavedVoices refills.
        overlayAdapter = new SavedOverlayAdapter(this, savedVoices);
        overlayAdapter.setOnPlayListener(new SavedOverlayAdapter.OnPlayListener() {
            @Override
            public void onPlay() {
                FlurryAgent.logEvent("Float Window----Play");
            }
        });
        mRvSaved.setAdapter(overlayAdapter);
        // Called after setAdapter so the change notification reaches the new adapter.
        reloadSavedVoices();

        largeLayoutParams = createLargeLayoutParams();
        windowManager.addView(largeOverlayView, largeLayoutParams);
        largeOverlayView.setOnTouchListener(
                new DraggableTouchListener(this, largeLayoutParams, largeOverlayView, closeOverlayView,
                        new DraggableTouchListener.EmptyTouchCallback() {
                            @Override
                            public void onTouch(int x, int y) {
                                super.onTouch(x, y);
                                // Mirrors the button's drag callback: moving the list carries the
                                // button to the same y.
                                smallLayoutParams.y = y;
                                windowManager.updateViewLayout(smallOverlayView, smallLayoutParams);
                            }
                        }));
    }

    private void addCloseOverlay() {
        closeOverlayView = (FrameLayout) layoutInflater.inflate(R.layout.view_window_overlay_close, null);
        // Starts hidden; hideOverlays hides it again rather than removing it, and only
        // removeOverlays detaches it.
        closeOverlayView.setVisibility(View.GONE);
        closeLayoutParams = createCloseLayoutParams();
        windowManager.addView(closeOverlayView, closeLayoutParams);
    }

    private WindowManager.LayoutParams createSmallLayoutParams() {
        // The field is assigned before x is computed because computeSmallXOffset reads
        // smallLayoutParams.x; a fresh object has x = 0.
        smallLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            smallLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            smallLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        smallLayoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to what lies beneath, and
        // FLAG_SHOW_WHEN_LOCKED keeps the window over the lock screen.
        smallLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 否则其他应用程序无法响应返回键，因为焦点被悬浮窗获取了
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        smallLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        smallLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The view is not laid out yet, so getWidth() is 0 and x is 0; on a 1080-pixel-wide screen
        // this gives (1080 - 0) / 2 = 540.
        smallLayoutParams.x = computeSmallXOffset();
        smallLayoutParams.y = 0;
        // Uses the style that onTouchEnd picks for a non-negative x, matching the positive offset
        // set above.
        smallLayoutParams.windowAnimations = R.style.Translucent_Reserve_Left;
        return smallLayoutParams;
    }

    private WindowManager.LayoutParams createLargeLayoutParams() {
        largeLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            largeLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            largeLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        largeLayoutParams.format = PixelFormat.TRANSLUCENT;
        largeLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 否则其他应用程序无法响应返回键，因为焦点被悬浮窗获取了
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        largeLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        largeLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        largeLayoutParams.x = 0;
        largeLayoutParams.y = 0;
        // Begins with the style that onTouchEnd picks for negative x; the first drag release
        // overwrites it.
        largeLayoutParams.windowAnimations = R.style.Translucent_Reserve;
        return largeLayoutParams;
    }

    private WindowManager.LayoutParams createCloseLayoutParams() {
        closeLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            closeLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            closeLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        closeLayoutParams.format = PixelFormat.TRANSLUCENT;
        closeLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 否则其他应用程序无法响应返回键，因为焦点被悬浮窗获取了
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Full width; with START | BOTTOM gravity, x = 0 and y = 0 place the strip at the
        // bottom-left edge.
        closeLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        closeLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        closeLayoutParams.x = 0;
        closeLayoutParams.y = 0;
        closeLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        closeLayoutParams.windowAnimations = R.style.Translucent_Close;
        return closeLayoutParams;
    }

    /**
     * Rebuilds the list from AudioFileUtils.getMagicVoiceFiles(): null entries and missing files
     * are skipped, files of 1024 bytes or fewer are deleted from disk and skipped (1024 bytes is
     * deleted, 1025 is kept), and each remaining file becomes an item with isPlay false. A null or
     * empty result leaves the list empty.
     */
    private void reloadSavedVoices() {
        if (savedVoices == null) savedVoices = new ArrayList<>();
        else savedVoices.clear();

        List<File> fs = AudioFileUtils.getMagicVoiceFiles();
        if (fs != null && fs.size() > 0) {
            for (File file : fs) {
                if (file == null || !file.exists()) continue;
                if (file.length() <= 1024) {
                    file.delete();
                    continue;
                }
                SavedVoiceInfo fileItem = new SavedVoiceInfo();
                fileItem.file = file;
                fileItem.path = file.getAbsolutePath();
                fileItem.fileName = file.getName();
                fileItem.title = AudioFileUtils.getFileNameNoWav(file.getName());
                fileItem.isPlay = false;
                savedVoices.add(fileItem);
            }
        }
        // Before the list window exists there is no adapter; the list is filled anyway and shown
        // once addLargeOverlay creates the adapter.
        if (overlayAdapter != null) {
            overlayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops any playback in the adapter before hiding the list, then shows the button; both views
     * must already exist.
     */
    private void showSmallOverlay() {
        if (overlayAdapter != null) {
            overlayAdapter.stop(true);
        }
        largeOverlayView.setVisibility(View.GONE);
        smallOverlayView.setVisibility(View.VISIBLE);
    }

    private void showLargeOverlay() {
        largeOverlayView.setVisibility(View.VISIBLE);
        smallOverlayView.setVisibility(View.GONE);
    }

    /**
     * Returns half the free horizontal space, signed by the current x: on a 1080-pixel screen with
     * a 120-pixel button, x >= 0 gives (1080 - 120) / 2 = 480 and x < 0 gives -480.
     */
    private int computeSmallXOffset() {
        return (DraggableTouchListener.getWidthPixels(this) - this.smallOverlayView.getWidth()) / 2
                * (smallLayoutParams.x >= 0 ? 1 : -1);
    }

    @Override
    public void onDestroy() {
        // Tears down in the reverse of onCreate: EventBus, the analytics session, all three
        // windows, the static instance, then the three receivers from the application context they
        // were registered on.
        super.onDestroy();
        LogUtils.debug("LocalService", "onDestroy");
        LogUtils.debug("RingtoneService", "onDestroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        FlurryAgent.onEndSession(this);
        removeOverlays();
        instance = null;
        ApplicationEx.getInstance().unregisterReceiver(callerCommonReceiver);
        ApplicationEx.getInstance().unregisterReceiver(homeKeyReceiver);
        ApplicationEx.getInstance().unregisterReceiver(phoneStateReceiver);
    }

    private void hideOverlays() {
        // An exception from removeView is printed and ends the method, so the later steps are
        // skipped.
        try {
            // The small and large views are removed from the window and their fields nulled. The
            // next message 0 inflates and adds a new small and a new large overlay, while the
            // close overlay is only hidden and reused.
            if (smallOverlayView != null) {
                windowManager.removeView(smallOverlayView);
                smallOverlayView = null;
            }
            if (largeOverlayView != null) {
                // Playback is stopped before the list window is detached.
                if (overlayAdapter != null) {
                    overlayAdapter.stop(true);
                }
                windowManager.removeView(largeOverlayView);
                largeOverlayView = null;
            }
            if (closeOverlayView != null) {
                closeOverlayView.setVisibility(View.GONE);
            }
            FlurryAgent.logEvent("Float Button----HIDE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike hideOverlays, this also detaches and nulls the close strip; an exception from
     * removeView is printed and skips the remaining removals.
     */
    private void removeOverlays() {
        try {
            if (smallOverlayView != null) {
                windowManager.removeView(smallOverlayView);
                smallOverlayView = null;
            }
            if (largeOverlayView != null) {
                windowManager.removeView(largeOverlayView);
                largeOverlayView = null;
            }
            if (closeOverlayView != null) {
                windowManager.removeView(closeOverlayView);
                closeOverlayView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleServerSync() {
        long cid_first_time = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("key_cid_first_sync_server_time", 0L);
        // A stored first-sync time greater than 0 gives a 20-second delay; 0 (never synced) gives
        // 2 minutes.
        long delay = cid_first_time > 0 ? 20 * 1000L : 2 * 60 * 1000L;
        TaskRunner.schedule(delay, new Runnable() {
            @Override
            public void run() {
                EasySwipeManager.getInstance().checkSwipeService();
            }
        });

    }


    /**
     * Registers for call-state, outgoing-call and SMS broadcasts on the given context; a null
     * context throws at once.
     */
    public void registerPhoneReceiver(Context context) {
        if (context == null) {
            throw new NullPointerException("The context used to register the receiver must not be empty.");
        }
        LogUtils.debug("PhoneStateReceiver", "registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        // 监听系统通话
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // 监听拨打电话
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // 监听短信
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Each call makes a new receiver and overwrites the field, and onDestroy unregisters only
        // the one held in the field.
        phoneStateReceiver = new PhoneStateReceiver();
        context.registerReceiver(phoneStateReceiver, intentFilter);
    }

}
