/*
 * Builds the main screen's left side menu and routes each entry tap to a dialog, an activity
 * launch, a media picker or the local service. The menu view comes from a ViewStub that enable()
 * inflates once, so no click listeners exist until it is called. The two picker entries store a
 * MIME type in mediaType before the storage-permission check, and onStoragePermissionGranted()
 * later reads it, either at once or after the activity's permission result. Every handled tap ends
 * by notifying the optional MenuListener.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import org.greenrobot.eventbus.EventBus;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.AboutActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MainActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SettingActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.LocalService;

import java.lang.reflect.Method;

/**
 * 左侧边栏菜单
 */

public class SideMenu implements View.OnClickListener {

    /**
     * Host activity; onClick checks that it is non-null and not finishing before it routes any
     * tap.
     */
    private MainActivity activity;
    private View sideslipView;

    private View menuSettings, menuTest;
    private View menuOpenSound;
    private View menuOpenSound2;
    private View menuSavedFile;
    private View menuOpenVideo;
    private View menuFeedback;
    private View menuRate;
    private View menuGuide;
    private View menuAbout;
    private View menuChangeGender;

    /**
     * Stays 0 if the package lookup in enable() fails.
     */
    private int versionCode;
    private String mediaType = "audio/*";
    private String deviceInfo;
    /**
     * Set by the second sound entry; nothing in this class resets it.
     */
    private boolean sound2Selected = false;

    /**
     * At most one listener; setCallBack replaces it.
     */
    private MenuListener callBack;

    public SideMenu(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once once sideslipView exists, so the stub is inflated only once, since a
     * ViewStub cannot be inflated a second time.
     */
    public void enable() {
        if (sideslipView != null)
            return;
        ViewStub viewStub = activity.findViewById(R.id.vstub_mian_sideslip);
        // On Lollipop and later the spacer view is resized to the status bar height, so the menu
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight());
            activity.findViewById(R.id.status_bas_height).setLayoutParams(params);
        }

        sideslipView = viewStub.inflate();

        menuSettings = sideslipView.findViewById(R.id.menu_settings);
        menuRate = sideslipView.findViewById(R.id.menu_rate);
        menuFeedback = sideslipView.findViewById(R.id.menu_feedback);
        menuAbout = sideslipView.findViewById(R.id.menu_about);
        menuTest = sideslipView.findViewById(R.id.menu_test);
        menuOpenSound = sideslipView.findViewById(R.id.menu_open_sound);
        menuOpenSound2 = sideslipView.findViewById(R.id.menu_open_sound2);
        menuOpenVideo = sideslipView.findViewById(R.id.menu_open_video);
        menuSavedFile = sideslipView.findViewById(R.id.menu_saved_file);
        menuChangeGender = sideslipView.findViewById(R.id.menu_change_gender);
        menuGuide = sideslipView.findViewById(R.id.menu_guide);

        // The rate entry is only made visible here; when the config says no, it keeps whatever
        // visibility the layout gives it.
        if (AdConfig.isShowRateOnLeft()) {
            menuRate.setVisibility(View.VISIBLE);
        }

        menuSettings.setOnClickListener(this);
        menuRate.setOnClickListener(this);
        menuFeedback.setOnClickListener(this);
        menuAbout.setOnClickListener(this);
        menuTest.setOnClickListener(this);
        menuOpenSound.setOnClickListener(this);
        menuOpenSound2.setOnClickListener(this);
        menuOpenVideo.setOnClickListener(this);
        menuSavedFile.setOnClickListener(this);
        menuChangeGender.setOnClickListener(this);
        menuGuide.setOnClickListener(this);

        // The saved-files entry is hidden even though it gets a listener, so its case in onClick
        // is reachable only if something makes it visible again.
        menuSavedFile.setVisibility(View.GONE);

        // versionCode must be read before buildDeviceInfo runs, because the info text includes it;
        // on NameNotFoundException it stays 0.
        PackageManager pm = activity.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        deviceInfo = buildDeviceInfo();
    }

    //build device info string
    private String buildDeviceInfo() {
        // If any step throws, the catch keeps what was already appended, so the result can be a
        // truncated block rather than an empty one.
        StringBuilder infoSB = new StringBuilder();
        try {
            String appLanguage = AppSettings.getInstance(activity.getApplicationContext()).getLanguage();
            String systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
            // The stored language "auto" is replaced by the system locale's language code, so the
            // report never shows "auto".
            appLanguage = appLanguage.equals("auto") ? systemLanguage : appLanguage;
            infoSB.append("\n");
            infoSB.append("\n");
            infoSB.append("\n");
            infoSB.append("\n");
            infoSB.append("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            infoSB.append("\n");
            infoSB.append("For fixing problem, please keep info below: ");
            infoSB.append("\n");
            infoSB.append("Manufacturer: ");
            infoSB.append(Build.MANUFACTURER);
            infoSB.append("\n");
            infoSB.append("RAM: ");
            infoSB.append(ScreenUtils.getTotalMem());
            infoSB.append("\n");
            infoSB.append("Model: ");
            infoSB.append(ScreenUtils.getDeviceModel());
            infoSB.append("\n");
            infoSB.append("Resolution: ");
            infoSB.append(getScreenResolution());
            infoSB.append("\n");
            infoSB.append("System Language: ");
            infoSB.append(systemLanguage);
            infoSB.append("\n");
            infoSB.append("App Language: ");
            infoSB.append(appLanguage);
            infoSB.append("\n");
            infoSB.append("Android Version: ");
            infoSB.append(Build.VERSION.RELEASE);
            infoSB.append("\n");
            infoSB.append("App Version: ");
            infoSB.append(versionCode);
        } catch (Exception e) {
            LogUtils.e("nmlogs", "send Email getDeviceInfo exception: " + e.getMessage());
        }
        return infoSB.toString();
    }

    /**
     * Produces "height*width" in pixels, e.g. a 1080x1920 portrait screen gives "1920*1080"; on
     * versions below Ice Cream Sandwich neither branch runs and it returns "0*0".
     */
    private String getScreenResolution() {
        int realWidth = 0;
        int realHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //real size of the display
            Point realSize = new Point();
            // getRealSize gives the full display size, including areas taken by system bars.
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
            realWidth = realSize.x;
            realHeight = realSize.y;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //reflection for this weird in-between time
            Display display = activity.getWindowManager().getDefaultDisplay();
            try {
                // On API 14 to 16 the raw size methods are looked up by reflection; if that fails,
                // the catch uses getWidth/getHeight, which may not include system decoration.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                LogUtils.e("nmlogs", "sendEmail getResolution exception: " + e.getMessage());
            }
        }
        return realHeight + "*" + realWidth;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while the activity is gone or finishing, so no dialog or activity is
        // started on a dying host, and the listener is not notified either.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.menu_settings:
                openSettings();
                break;

            case R.id.menu_rate:
                showRateDialog();
                break;

            case R.id.menu_saved_file:
                openSavedFiles();
                break;

            case R.id.menu_open_sound:
                openSoundPicker();
                break;

            case R.id.menu_open_sound2:
                // Unlike the first sound entry, this one also records that it was chosen before
                // opening the audio picker.
                sound2Selected = true;
                openSoundPicker();
                break;

            case R.id.menu_open_video:
                openVideoPicker();
                break;

            case R.id.menu_about:
                openAbout();
                break;

            case R.id.menu_test:
                openTestService();
                break;

            case R.id.menu_change_gender:
                showGenderDialogAction();
                break;
            case R.id.menu_feedback:
                showFeedback();
                break;
            case R.id.menu_guide:
                showGuide();
                break;
            default:
                break;
        }
        // Runs after every tap that passes the guard, including ids matched by no case.
        if (callBack != null) {
            callBack.menuClick();
        }
    }


    private void openSavedFiles() {
        ActivityNavigator.toSavedMediaActivity(activity);
    }

    private void showGuide() {
        GuideDialog guideDialog = new GuideDialog(activity);
        guideDialog.show();
    }

    private void openSoundPicker() {
        // mediaType is set before the permission check so that a grant arriving later through the
        // activity still opens the right picker.
        mediaType = "audio/*";
        if (PermissionUtils.hasPermissions(activity, PermissionUtils.STORAGE_PERMISSIONS)) {
            onStoragePermissionGranted();
        } else {
            // Both pickers use request code 206; mediaType, not the code, tells which picker to
            // open after the grant.
            activity.requestPermission(PermissionUtils.STORAGE_PERMISSIONS, 206);
        }

    }

    private void openVideoPicker() {
        mediaType = "video/*";
        if (PermissionUtils.hasPermissions(activity, PermissionUtils.STORAGE_PERMISSIONS)) {
            onStoragePermissionGranted();
        } else {
            activity.requestPermission(PermissionUtils.STORAGE_PERMISSIONS, 206);
        }

    }

    private void showGenderDialogAction() {

        showGenderDialog();
    }

    public void showGenderDialog() {
        GenderChoiceDialog genderChoiceDialog = new GenderChoiceDialog(activity);
        genderChoiceDialog.show();
    }

    /**
     * Called directly when storage access is already held, or from outside once it is granted; it
     * opens the selector for the last stored mediaType.
     */
    public void onStoragePermissionGranted() {
        ActivityNavigator.toSelectMediaActivity(activity, mediaType);
    }

    private void openTestService() {
        // Without the overlay permission, a dialog is shown whose OK asks the activity for it.
        // With it, a running LocalService gets a MessageHolder(0) over EventBus, and otherwise the
        // service is started through the application.
        if (!PermissionUtils.hasPermission(activity, "permission_overlay")) { // 无权限
            final OverlayPermissionDialog dialog = new OverlayPermissionDialog(activity);
            dialog.setOkListener(new OverlayPermissionDialog.OkListener() {
                @Override
                public void okAction() {
                    activity.requestSpecialPermission("permission_overlay");
                }
            });
            dialog.show();
        } else { // 有权限
            // 判断服务是否开启
            if (ServiceUtils.isServiceRunning(activity.getApplicationContext(), LocalService.class.getName())) {
                EventBus.getDefault().post(new MessageHolder(0));
            } else {
                ApplicationEx.getInstance().startLocalService(true);
            }
        }
    }

    private void showFeedback() {

        FeedbackDialog emailDialog = new FeedbackDialog(activity);
        emailDialog.show();
    }

    private void openSettings() {
        FlurryAgent.logEvent("left_setting_click");
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    private void openAbout() {
        FlurryAgent.logEvent("left_about_click");
        // The event is logged before this check, so it is counted even when the activity is null.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    private void showRateDialog() {
        FlurryAgent.logEvent("left_rate_us_click");
        RatingDialog ratingDialog = new RatingDialog(activity);
        ratingDialog.show();
    }

    /**
     * Passing null stops the notifications sent after each menu tap.
     */
    public void setCallBack(MenuListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Notified after a menu tap has been handled, without saying which entry was tapped.
     */
    public interface MenuListener {
        void menuClick();
    }
}
