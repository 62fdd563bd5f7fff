package com.android.easyswipe.service;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.easyswipe.LauncherModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppInfo;
import unnamed.AppLauncher;
import unnamed.EasySwipeController;
import unnamed.HideSwipeEvent;

/**
 * Shows a swipe handle at the right screen edge over other apps; a swipe on it opens a panel of
 * the launchable apps, a tap on one starts it.
 */
public class SwipeService extends Service {
    private WindowManager windowManager;
    private LauncherModel launcherModel;
    private View handleView;
    private View panelView;
    private ArrayAdapter<AppInfo> appAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The controller hands back the LauncherModel whose app list the panel shows.
        launcherModel = EasySwipeController.getInstance().setLauncher(this);
        // Registered so a HideSwipeEvent can close the panel; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // The unattached FrameLayout parent makes the inflater keep the layout's own width and
        // height in getLayoutParams(); with a null parent those params would be null below.
        handleView = LayoutInflater.from(this).inflate(R.layout.swipe_handle, new FrameLayout(this), false);
        handleView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A swipe is an ACTION_UP whose horizontal travel since ACTION_DOWN exceeds the
                // touch slop; a tap or a short move does nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > ViewConfiguration.get(SwipeService.this).getScaledTouchSlop()) {
                    showPanel();
                }
                // Returning true for ACTION_DOWN is what lets the view receive the matching
                // ACTION_UP.
                return true;
            }
        });
        WindowManager.LayoutParams params = overlayParams(handleView.getLayoutParams().width);
        params.height = handleView.getLayoutParams().height;
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(handleView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, so the handle comes
        // back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The panel goes first, so no overlay window of this service stays attached once the
        // handle is removed.
        hidePanel();
        windowManager.removeView(handleView);
    }

    private WindowManager.LayoutParams overlayParams(int width) {
        // From Android O, windows over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions take TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves keys and focus with the app
        // underneath.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        return new WindowManager.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    private void showPanel() {
        // Only one panel at a time; a second swipe while it is open is ignored.
        if (panelView != null) {
            return;
        }
        panelView = LayoutInflater.from(this).inflate(R.layout.swipe_panel, null);
        // A tap on the panel outside the grid closes it.
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
        appAdapter = new ArrayAdapter<AppInfo>(this, R.layout.swipe_app_item, launcherModel.getApps()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.swipe_app_item, parent, false);
                ((ImageView) item.findViewById(R.id.swipe_app_icon)).setImageBitmap(getItem(position).getIcon());
                ((TextView) item.findViewById(R.id.swipe_app_title)).setText(getItem(position).getTitle());
                return item;
            }
        };
        GridView grid = panelView.findViewById(R.id.swipe_app_grid);
        grid.setAdapter(appAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLauncher.launch(SwipeService.this, appAdapter.getItem(position));
                hidePanel();
            }
        });
        // Full width, height from the panel's content; the null inflate root is fine because these
        // params are applied here.
        windowManager.addView(panelView, overlayParams(ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hidePanel() {
        if (panelView != null) {
            windowManager.removeView(panelView);
            panelView = null;
            // Clearing the adapter tells onAppsChanged the panel is closed; the next showPanel
            // reads the list afresh.
            appAdapter = null;
        }
    }

    /**
     * LauncherModel calls this after the installed apps changed.
     */
    public void onAppsChanged() {
        if (appAdapter != null) {
            appAdapter.clear();
            appAdapter.addAll(launcherModel.getApps());
        }
    }

    /**
     * MAIN thread mode because windows may only be removed on the UI thread, whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSwipeEvent event) {
        hidePanel();
    }
}
