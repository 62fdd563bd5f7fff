/*
 * Reads the prompt data and config from the launching intent, hands the data to ExternalView, and
 * closes when the view reports a close. The close path calls beforeHide, waits getDCT()
 * milliseconds, then calls onHide and finishes. An EventBus subscription, registered in onCreate
 * and dropped in onDestroy, lets a later SettingProsEvent refill the same screen and a HideEvent
 * close it. The show is recorded in onResume at most once per activity instance, and only when the
 * helper supplied a callback.
 */
package com.android.setting.external.ui;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.setting.external.ui.view.ExternalView;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ExternalCallback;
import unnamed.HideEvent;
import unnamed.PreferenceStore;
import unnamed.SettingConfig;
import unnamed.SettingExternalHelper;
import unnamed.LogUtils;
import unnamed.SettingPros;
import unnamed.SettingProsEvent;
import unnamed.SettingsManager.SettingType;
import unnamed.ShowHistory;

/**
 * Full-screen prompt for one setting type, built from the intent extras "setting_pros" and
 * "config". Show and hide are reported to the callback held by SettingExternalHelper.
 */
public class SettingExternalActivity extends AppCompatActivity {

    private SettingPros settingPros;
    private SettingType settingType;
    private SettingConfig settingConfig;
    private boolean blockBack;
    private boolean blockHome;
    /**
     * Set after the first recorded show, so onResume records a show at most once per activity
     * instance.
     */
    private boolean hasShown;

    private ExternalCallback externalCallBack;
    private View rootView;
    private ExternalView externalView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_external);
        // Guarded because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Either extra may be missing: a null settingPros ends the activity below, while a null
        // settingConfig only makes the close listener do nothing.
        settingPros = (SettingPros) getIntent().getSerializableExtra("setting_pros");
        settingConfig = (SettingConfig) getIntent().getSerializableExtra("config");
        blockBack = getIntent().getBooleanExtra("is_block_back", false);
        blockHome = getIntent().getBooleanExtra("is_block_home", false);
        // Read once here; if the helper holds no callback, onResume records nothing and the close
        // listener ignores closes, so the screen stays until back or a HideEvent.
        externalCallBack = SettingExternalHelper.getInstance().getExternalCallBack();


        rootView = findViewById(R.id.root_view);
        externalView = findViewById(R.id.external_view);

        if (settingPros != null) {
            settingType = settingPros.getType();
            LogUtils.debug("SettingExternalActivity", "onCreate mSettingPros:" + settingPros + ",mSettingType:" + settingType);
            // The listener is attached before setSettingPros, so a change with nothing to show
            // found during that first call closes the screen.
            externalView.setExternalViewListener(new ExternalView.ExternalCloseListener() {
                @Override
                public void onClose() {
                    if (externalCallBack != null && settingConfig != null) {
                        // beforeHide gets the same delay that is then used for onHide and finish,
                        // and both calls get the same 2; with a DCT of 500 the screen stays up
                        // half a second after the close.
                        externalCallBack.beforeHide(settingConfig.getDCT(), settingType, 2);
                        externalView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                externalCallBack.onHide(settingType, 2);
                                finish();
                            }
                        }, settingConfig.getDCT());
                    }
                }
            });
            externalView.setSettingPros(settingPros);
        } else {
            // Finishing inside onCreate skips onStart and onResume, so no show is recorded for
            // missing data.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so with is_block_back set the user can only
        // leave through a card button or a HideEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK && blockBack) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (externalCallBack != null && !hasShown) {
            ShowHistory.setLastShowTimeForType(settingType, System.currentTimeMillis());
            ShowHistory.setTodayShowCount(settingType);
            // Besides the per-type history above, the same moment is stored under one preference
            // key shared by all types.
            PreferenceStore.putLong("last_show_setting_external_time", System.currentTimeMillis());
            // The last argument is the container of whichever child ExternalView showed; it is
            // null if no child matched the type.
            externalCallBack.onShow(settingType, rootView, this, externalView.getAdRoot());
            hasShown = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(SettingProsEvent settingProsEvent) {
        SettingPros settingPros = settingProsEvent.getSettingPros();
        if (settingPros == null) {
            return;
        }
        // A null field means onCreate found no data and is finishing, and settingType was never
        // set.
        if (this.settingPros == null) {
            return;
        }
        if (this.settingType.equals(settingPros.getType())) {
            if (externalView != null) {
                externalView.setSettingPros(settingPros);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(HideEvent hideEvent) {
        // Skips finishing again when a close is already under way, for example after the delayed
        // close has run.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both resources removes the exit animation; every close path calls finish, so
        // none of them animates.
        overridePendingTransition(0, 0);
    }

}
