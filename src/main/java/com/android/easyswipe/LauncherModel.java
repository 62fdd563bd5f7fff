package com.android.easyswipe;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.easyswipe.service.SwipeService;

import unnamed.AppInfo;
import unnamed.AppInfoCache;

import java.util.List;

/**
 * Keeps the app list current: a package added, changed or removed, apps on external storage
 * coming or going, or a locale change reloads the cache and tells the running service.
 */
public class LauncherModel extends BroadcastReceiver {
    private Application application;
    private AppInfoCache appInfoCache;
    private SwipeService callBack;

    public LauncherModel(Application application, AppInfoCache appInfoCache) {
        this.application = application;
        this.appInfoCache = appInfoCache;
    }

    public void initCallBack(SwipeService swipeService) {
        callBack = swipeService;
    }

    public List<AppInfo> getApps() {
        return appInfoCache.getApps();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cache is reloaded before the service is told, so onAppsChanged reads the new list
        // through getApps().
        appInfoCache.reload();
        // Until initCallBack has run, a broadcast only refreshes the cache.
        if (callBack != null) {
            callBack.onAppsChanged();
        }
    }
}
