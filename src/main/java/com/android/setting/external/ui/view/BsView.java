/*
 * Fills one card for brightness, volume, Bluetooth or ringer-mode data with a title, a tip chosen
 * from the current value, and two buttons. Either button reports a close through BsCloseListener,
 * and the adjust button also opens the matching system settings screen in a new task.
 * setBsViewListener has to be called before setSettingPros, because setSettingPros reports a close
 * when the data's subclass doesn't match its type or the ringer mode is unknown.
 */
package com.android.setting.external.ui.view;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.BluetoothSettingPros;
import unnamed.BrightnessSettingPros;
import unnamed.ModelSettingPros;
import unnamed.SettingPros;
import unnamed.SettingsManager.SettingType;
import unnamed.VolumeSettingPros;

public class BsView extends FrameLayout implements View.OnClickListener {
    /**
     * Holds the data from the last setSettingPros call; onClick reads its type, so a click needs
     * setSettingPros to have run first.
     */
    private SettingPros settingPros;
    private Context context;

    private TextView titleView;
    private TextView tipsView;
    private TextView adjustView;
    private TextView laterView;
    private FrameLayout adRoot;
    private BsCloseListener closeListener;

    public BsView(Context context) {
        super(context);
        initView(context);
    }

    public BsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so the layout and both click listeners exist however the view
     * is created.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.bs, this);
        titleView = findViewById(R.id.tv_itle);
        tipsView = findViewById(R.id.tv_tips);
        adjustView = findViewById(R.id.tv_adjust);
        laterView = findViewById(R.id.tv_later);
        adRoot = findViewById(R.id.ad_item);

        adjustView.setOnClickListener(this);
        laterView.setOnClickListener(this);
    }


    /**
     * The declared type and the Java subclass must agree; a BRIGHTNESS type carried by another
     * subclass changes no text and ends in a close.
     */
    public void setSettingPros(SettingPros settingPros) {
        this.settingPros = settingPros;
        boolean isCorrectType = false;
        SettingType type = this.settingPros.getType();
        switch (type) {
            case BRIGHTNESS:
                if (settingPros instanceof BrightnessSettingPros) {
                    isCorrectType = true;
                    int currentBrightness = ((BrightnessSettingPros) settingPros).getCurrentBrightness();
                    titleView.setText(R.string.screen_l);
                    // Values above 200 get a fixed warning; any other value is formatted into the
                    // tip, so 120 gives the tips string with "120".
                    if (currentBrightness > 200) {
                        tipsView.setText(context.getResources().getString(R.string.bright_warning_1));
                    } else {
                        tipsView.setText(context.getResources().getString(R.string.brightness_se_tips, currentBrightness + ""));
                    }
                    adjustView.setText(R.string.adjust);
                    laterView.setText(R.string.later);
                }

                break;
            case VOLUME:
                if (settingPros instanceof VolumeSettingPros) {
                    isCorrectType = true;
                    VolumeSettingPros volumeSettingPros = (VolumeSettingPros) settingPros;
                    int volume = volumeSettingPros.getVolume();
                    titleView.setText(context.getResources().getString(R.string.vo_tit));
                    // The limits are 20% and 80% of the maximum: with a maximum of 15, volume 2
                    // (below 3.0) gets volume_warning_2, 13 (above 12.0) gets volume_warning_1,
                    // and 3 to 12 show the number itself.
                    if (volume < volumeSettingPros.getMaxVolume() * 0.2) {
                        tipsView.setText(R.string.volume_warning_2);
                    } else if (volume > volumeSettingPros.getMaxVolume() * 0.8) {
                        tipsView.setText(R.string.volume_warning_1);
                    } else {
                        tipsView.setText(context.getResources().getString(R.string.volume_warning, volume + ""));
                    }
                    adjustView.setText(R.string.adjust);
                    laterView.setText(R.string.later);
                }
                break;

            case BLUETOOTH:
                if (settingPros instanceof BluetoothSettingPros) {
                    isCorrectType = true;
                    BluetoothSettingPros bluetoothSettingPros = (BluetoothSettingPros) settingPros;
                    // Both branches format the Bluetooth name into the tip; only the title, the
                    // tip string and the adjust label differ.
                    if (bluetoothSettingPros.isOpenBluetooth()) {
                        titleView.setText(context.getResources().getString(R.string.bluet_title_on));
                        tipsView.setText(context.getResources().getString(R.string.bluet_connected, bluetoothSettingPros.getBluetoothName()));
                        adjustView.setText(R.string.details);
                        laterView.setText(R.string.later);
                    } else {
                        titleView.setText(context.getResources().getString(R.string.bluet_title_off));
                        tipsView.setText(context.getResources().getString(R.string.bluet_disconnected, bluetoothSettingPros.getBluetoothName()));
                        adjustView.setText(R.string.connect);
                        laterView.setText(R.string.later);
                    }
                }
                break;
            case RINGER_MODE:
                if (settingPros instanceof ModelSettingPros) {
                    isCorrectType = true;
                    ModelSettingPros modelSettingPros = (ModelSettingPros) settingPros;
                    int model = modelSettingPros.getModel();
                    // Values 0, 1 and 2 each pick their own tip under the same title and buttons;
                    // any other value sets no text and closes.
                    switch (model) {
                        case 0:
                            titleView.setText(context.getResources().getString(R.string.model_set));
                            tipsView.setText(context.getResources().getString(R.string.model_m));
                            adjustView.setText(R.string.adjust);
                            laterView.setText(R.string.later);
                            break;
                        case 1:
                            titleView.setText(context.getResources().getString(R.string.model_set));
                            tipsView.setText(context.getResources().getString(R.string.model_v));
                            adjustView.setText(R.string.adjust);
                            laterView.setText(R.string.later);
                            break;
                        case 2:
                            titleView.setText(context.getResources().getString(R.string.model_set));
                            tipsView.setText(context.getResources().getString(R.string.model_n));
                            adjustView.setText(R.string.adjust);
                            laterView.setText(R.string.later);
                            break;
                        default:
                            isCorrectType = false;
                            break;
                    }
                }
                break;
            default:
                isCorrectType = false;
                break;
        }
        // Without a listener, unmatched data leaves the card showing whatever text it had before.
        if (!isCorrectType && closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        SettingType type = settingPros.getType();
        switch (type) {
            case BRIGHTNESS:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                if (id == R.id.tv_adjust) {
                    //调节亮度
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that isn't an
                    // activity and puts settings in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (id == R.id.tv_later) {

                }
                break;
            case VOLUME:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                if (id == R.id.tv_adjust) {
                    //调节音量
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_SOUND_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (id == R.id.tv_later) {

                }
                break;
            case BLUETOOTH:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                if (id == R.id.tv_adjust) {
                    //连接蓝牙
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (id == R.id.tv_later) {

                }
                break;
            case RINGER_MODE:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                if (id == R.id.tv_adjust) {
                    //调节模式
                    Intent intent = new Intent();
                    // Ringer mode opens the same sound settings screen as volume.
                    intent.setAction(Settings.ACTION_SOUND_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (id == R.id.tv_later) {

                }
                break;
            // A type not listed here ignores clicks entirely, without even a close.
            default:
                break;
        }
    }

    /**
     * ExternalView passes this container up, and the activity hands it to the callback's onShow.
     */
    public FrameLayout getAdRoot() {
        return adRoot;
    }

    public void setBsViewListener(BsCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface BsCloseListener {
        void onClose();
    }
}
