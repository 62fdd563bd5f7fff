/*
 * Settings screen with two on/off switches, one for easy swipe and one for a custom ringtone, each
 * also driven by tapping its text label. onCreate fills the switches from EasySwipeManager and
 * RingUtils before attaching listeners. From then on every change flows through onCheckedChanged,
 * which applies it, records it and logs a Flurry event. Label taps either ask for confirmation
 * before turning a switch off or start the path that turns it on. For swipe that path goes through
 * a special permission request whose result returns in onPermissionGranted.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.SwitchButton;

import unnamed.ActivityNavigator2;
import unnamed.ConfirmDialog;
import unnamed.EasySwipeManager;
import unnamed.AppSystemUtils;
import unnamed.ScreenUtils;
import unnamed.RingUtils;
import unnamed.ToastUtils;

/**
 * 设置界面： swipe 和 ringtone 两个开关
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,SwitchButton.OnCheckedChangeListener {

    private SwitchButton swipeSwitch;

    private SwitchButton ringtoneSwitch;

    private TextView swipeLabel;

    private TextView ringtoneLabel;

    private LinearLayout ringtoneLayout;

    /**
     * Application-wide preferences where the swipe choice is saved as the pair
     * swipe_enable_by_user and swipe_disable_by_user.
     */
    private SharedPreferences globalPreferences;

    /**
     * Mirror of the swipe switch, updated in onCheckedChanged; label taps read it to choose
     * between the confirm-off dialog and the turn-on path.
     */
    private boolean swipeEnabled;

    /**
     * Mirror of the ringtone switch, read by the ringtone label tap in the same way.
     */
    private boolean ringtoneEnabled;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra spacer view is shown only on devices that report a navigation bar.
        if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
            findViewById(R.id.layout_hasnavigationbar2).setVisibility(View.VISIBLE);
        }
        globalPreferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        // bindViews sets the initial checked states before bindListeners attaches the change
        // listener, so loading the saved state does not fire onCheckedChanged and re-run the
        // enable or disable side effects.
        bindViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("SettingActivity-----show_main");
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }


    private void bindListeners() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        swipeSwitch.setOnCheckedChangeListener(this);
        ringtoneSwitch.setOnCheckedChangeListener(this);
        swipeLabel.setOnClickListener(this);
        ringtoneLabel.setOnClickListener(this);
    }

    private void bindViews() {
        ringtoneLayout = (LinearLayout) findViewById(R.id.layout_ringtone);
        swipeSwitch = (SwitchButton) findViewById(R.id.sb_swipe);
        ringtoneSwitch = (SwitchButton) findViewById(R.id.sb_ringtone);
        swipeLabel = (TextView) findViewById(R.id.tv_switch_swipe);
        ringtoneLabel = (TextView) findViewById(R.id.tv_switch_ringtone);

        swipeEnabled = EasySwipeManager.getInstance().isEasySwipeOn();
        ringtoneEnabled = RingUtils.isSoundyRing();
        swipeSwitch.setChecked(swipeEnabled);
        ringtoneSwitch.setChecked(ringtoneEnabled);
    }



    @Override
    public void onCheckedChanged(final SwitchButton btn, boolean isChecked) {
        switch (btn.getId()) {
            case R.id.sb_swipe:
                swipeEnabled = isChecked;
                if (isChecked) {

                    EasySwipeManager.getInstance().enableEasySwipe();
                    // Both flags are written and always hold opposite values, so the stored pair
                    // records the latest explicit user choice in either direction.
                    globalPreferences.edit().putBoolean("swipe_enable_by_user", true).apply();
                    globalPreferences.edit().putBoolean("swipe_disable_by_user", false).apply();
                    ToastUtils.showToast(this, R.string.setting_enable_swipe_success_tip);
                    FlurryAgent.logEvent("SettingActivity----click----enable_swipe");
                } else {
                    EasySwipeManager.getInstance().disableEasySwipe();
                    globalPreferences.edit().putBoolean("swipe_enable_by_user", false).apply();
                    globalPreferences.edit().putBoolean("swipe_disable_by_user", true).apply();
                    FlurryAgent.logEvent("SettingActivity----click----disable_swipe");
                }
                break;

            case R.id.sb_ringtone:
                ringtoneEnabled = isChecked;
                if (isChecked) {
                    // Turning the ringtone on sets nothing here; it opens the ringtone list screen
                    // and closes settings, so the next visit reads the state back from RingUtils.
                    ActivityNavigator2.INSTANCE.toSoundyListActivity(this);
                    finish();
                    FlurryAgent.logEvent("SettingActivity----click----enable_ringtone");
                } else {
                    // After the ring is cleared, the application's local service is stopped and
                    // then started again.
                    RingUtils.clearSoundyRing();

                    ApplicationEx.getInstance().stopLocalService();
                    ApplicationEx.getInstance().startLocalService();

                    FlurryAgent.logEvent("SettingActivity----click----disable_ringtone");
                }
                break;
        }
    }

    /**
     * Label-tap handler for a switch; only the swipe label calls it. When the feature is on, a
     * confirm dialog appears whose OK unchecks btn, which runs the disable branch of
     * onCheckedChanged. When off, only the swipe label id leads anywhere: a special permission
     * request. The switch is not checked here.
     */
    private void handleSwitchClick(int switchStringId, boolean isEnabled, final SwitchButton btn, int closeTipId) {
        if (isEnabled) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();
            dialog.setTvTitle(closeTipId);
            dialog.setOKCancel(R.string.ok_string, R.string.no_string);
            dialog.setOkClickListener(new ConfirmDialog.ConfirmOkListener() {
                @Override
                public void Ok() {
                    btn.setChecked(false);
                }
            });
        } else {
            if (switchStringId == R.id.tv_switch_swipe) {
                requestSpecialPermission("permission_overlay");
            }
        }
    }

    /**
     * Only request code 1712 is handled: a grant checks the swipe switch, which runs the enable
     * branch of onCheckedChanged.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 1712) {
            swipeSwitch.setChecked(true);
        }
    }

    @Override
    public void onPermissionNotGranted(int requestCode) {
        super.onPermissionNotGranted(requestCode);
        // A denial of 1712 only shows a toast, and the swipe switch stays off.
        if (requestCode == 1712) {
            ToastUtils.showToast(this, R.string.permission_denied_txt);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switch_ringtone:
                // When on, OK in the dialog unchecks the switch and runs the disable branch. When
                // off, checking the switch directly opens the ringtone list and finishes this
                // screen.
                if (ringtoneEnabled) {
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.show();
                    dialog.setTvTitle(R.string.close_ringtone);
                    dialog.setOKCancel(R.string.ok_string, R.string.no_string);
                    dialog.setOkClickListener(new ConfirmDialog.ConfirmOkListener() {
                        @Override
                        public void Ok() {
                            ringtoneSwitch.setChecked(false);
                        }
                    });
                } else {
                    ringtoneSwitch.setChecked(true);
                }
                break;

            case R.id.tv_switch_swipe:
                handleSwitchClick(v.getId(), swipeEnabled, swipeSwitch, R.string.setting_close_swipe_tip);
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutRootId() {
        return R.layout.activity_settings;
    }
    @Override
    protected void translucentStatusBar() {
        // On KitKat and later, a spacer the height of the status bar is painted in a translucent
        // color so content is not drawn under the now-translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = new View(this);
            int statusBarHeight = ScreenUtils.getStatusBarHeight();
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            // A freshly constructed view has no layout params yet, so new ones are built here.
            if (params == null)
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = statusBarHeight;
            }
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout topLayout = (LinearLayout) findViewById(R.id.ll_top);
            // Index 0 puts the spacer above everything else in ll_top.
            topLayout.addView(statusBarView, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, AppSystemUtils is also asked to make the status bar
            // translucent.
            AppSystemUtils.translucentStatusBar(this, true);
        }
    }

}
