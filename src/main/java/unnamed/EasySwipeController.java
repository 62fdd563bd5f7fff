/*
 * Lazily created singleton that links the app to the swipe service. init stores the application
 * and its base context, prepares the SwipefreeProvider URI matcher, and builds an AppInfoCache and
 * a LauncherModel. It registers the model for package and external-app broadcasts and registers a
 * settings observer. setLauncher then hands that model to a SwipeService. The static enable,
 * restart and disable methods write the "swipe_toogle" preference before acting on
 * SwipeServiceManager, and hideEasySwipe only posts an event.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;

import com.android.easyswipe.LauncherModel;
import com.android.easyswipe.SwipefreeProvider;
import com.android.easyswipe.service.SwipeService;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class EasySwipeController {

	private Application application;
	private SwipeViewCallBack easySwipeViewCallBack;
	private SwipeSwitchCallBack easySwipeSwitchCallBack;
	private Context context;
	private AppInfoCache appInfoCache;
	private LauncherModel launcherModel;
	private WeakReference<SwipefreeProvider> providerRef;
	private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
		}
	};

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
	 * makes that happen once, even across threads.
	 */
	private static class InstanceHolder {
		private static final EasySwipeController INSTANCE = new EasySwipeController();
	}

	private EasySwipeController() {

	}

	public static EasySwipeController getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Must run before setLauncher; each call registers the receivers and observer again.
	 */
	public void init(Application application) {
		this.application = application;
		// getContext returns this base context, not the Application itself.
		context = application.getBaseContext();
		SwipefreeProvider.initUriMatcher();
		initReceivers();
	}

	public void setEasySwipeViewCallBack(SwipeViewCallBack easySwipeCallBack) {
		this.easySwipeViewCallBack = easySwipeCallBack;
	}

	public SwipeViewCallBack getEasySwipeViewCallBack() {
		return easySwipeViewCallBack;
	}

	public void setEasySwipeSwitchCallBack(SwipeSwitchCallBack callback) {
		this.easySwipeSwitchCallBack = callback;
	}

	public SwipeSwitchCallBack getEasySwipeSwitchCallBack() {
		return easySwipeSwitchCallBack;
	}

	public static boolean isEasySwipeOn() {
		return SwipeServiceManager.getInstance().easySwipeEnabled();
	}

	/**
	 * swipe开启
	 */
	public static void enableEasySwipe(Context mContext) {
        // The toggle is saved as true before the manager is asked to start the service.
        PreferenceStore.getInstance(mContext).putBoolean("swipe_toogle", true);
		SwipeServiceManager.getInstance().startServiceIfNeed();
	}

	/**
	 * 重启服务
	 */
	public static void restartEasySwipe(Context mContext) {
        PreferenceStore.getInstance(mContext).putBoolean("swipe_toogle", true);
		SwipeServiceManager.getInstance().restartServiceIfNeed();
	}

	public static void disableEasySwipe(Context mContext) {
        PreferenceStore.getInstance(mContext).putBoolean("swipe_toogle", false);
		// Stores false first, then stops the service with the false flag.
		SwipeServiceManager.getInstance().stopService(false);
	}

    public static void hideEasySwipe() {
        // Only notifies subscribers on the default EventBus; the preference and the service are
        // left unchanged.
        EventBus.getDefault().post(new HideSwipeEvent());
    }

	private void initReceivers() {
		appInfoCache = new AppInfoCache(context);
		// setLauncher uses this model, so it returns nothing usable until init has run.
		launcherModel = new LauncherModel(application, appInfoCache);

		IntentFilter intentReceiver = new IntentFilter();
		intentReceiver.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentReceiver.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentReceiver.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, and a filter without this scheme would
		// not match them.
		intentReceiver.addDataScheme("package");
		context.registerReceiver(launcherModel, intentReceiver);

		// These broadcasts carry no data URI, so they need a filter without a data scheme; added
		// to the first filter they would never match.
		IntentFilter sdCardFilter = new IntentFilter();
		sdCardFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		sdCardFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		sdCardFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		sdCardFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		context.registerReceiver(launcherModel, sdCardFilter);
		// Passing true also delivers changes for URIs that descend from SettingsUriHolder.URI.
		context.getContentResolver().registerContentObserver(SettingsUriHolder.URI, true, settingsObserver);
	}

	public LauncherModel setLauncher(SwipeService swipeService) {
		launcherModel.initCallBack(swipeService);
		return launcherModel;
	}

	public void setProvider(SwipefreeProvider swipefreeProvider) {
		// Only a weak reference is held, so getProvider returns null once the provider has been
		// garbage collected.
		providerRef = new WeakReference<SwipefreeProvider>(swipefreeProvider);
	}

	public SwipefreeProvider getProvider() {
		return providerRef.get();
	}
}
