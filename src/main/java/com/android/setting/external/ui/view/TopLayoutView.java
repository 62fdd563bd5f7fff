/*
 * Shows a one-line notice for a system setting change. It has an icon and a title chosen from the
 * SettingPros given to setSettingPros, a close control, and a container frame exposed through
 * getAdRoot. Hotspot on or off, low battery, and headphone in or out each fill in the icon and
 * title. Any other value makes the view ask its TopLayoutListener to close, and so does a tap on
 * the close control. Because that dismissal runs inside setSettingPros, setTopLayoutListener must
 * be called first for it to have any effect.
 */
package com.android.setting.external.ui.view;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.BatterySettingPros;
import unnamed.HeadPhoneSettingPros;
import unnamed.HotspotSettingPros;
import unnamed.SettingPros;
import unnamed.SettingsManager;

public class TopLayoutView extends FrameLayout implements View.OnClickListener {


    private Context context;
    private SettingPros settingPros;
    private ImageView iconView;
    private TextView titleView;
    private View closeView;
    private TextView contentView;
    private FrameLayout adContainer;
    private TopLayoutListener listener;


    public TopLayoutView(Context context) {
        super(context);
        initView(context);
    }

    public TopLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout must be inflated into this frame before the lookups, which search the children it
     * has just attached.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context)
                .inflate(R.layout.top_layout, this);
        iconView = findViewById(R.id.iv_top_item_icon);
        titleView = findViewById(R.id.iv_top_item_title);
        contentView = findViewById(R.id.iv_top_item_content);
        closeView = findViewById(R.id.top_item_close);
        adContainer = findViewById(R.id.ad_item);


        // Only the close control is wired up. onClick checks the id, so any other view routed here
        // would be ignored.
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap on close does nothing.
        if (v.getId() == R.id.top_item_close) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    public FrameLayout getAdRoot() {
        return adContainer;
    }

    public void setTopLayoutListener(TopLayoutListener listener) {
        this.listener = listener;
    }

    public void setSettingPros(SettingPros settingPros) {
        this.settingPros = settingPros;
        SettingsManager.SettingType type = this.settingPros.getType();
        // Stays false unless a branch fills in the icon and title. It also stays false for an
        // unhandled type, or when the value is not of the class its type implies.
        boolean hasContent = false;
        switch (type) {
            case HOTSPOT:
                if (this.settingPros instanceof HotspotSettingPros) {
                    HotspotSettingPros hotspotSettingPros = (HotspotSettingPros) this.settingPros;
                    if (hotspotSettingPros.isOpenHotspot()) {
                        iconView.setImageResource(R.drawable.ic_hotspot_on);
                        titleView.setText(R.string.hotsspot_on);
                    } else {
                        iconView.setImageResource(R.drawable.ic_hotspot_off);
                        titleView.setText(R.string.hotsspot_off);
                    }
                    hasContent = true;
                }
                break;
            case BATTERY:
                if (this.settingPros instanceof BatterySettingPros) {
                    BatterySettingPros batterySettingPros = (BatterySettingPros) this.settingPros;
                    int level = batterySettingPros.getBatteryLevel();
                    int scale = batterySettingPros.getBatteryScale();
                    // Low means at most a fifth of the scale. With scale 100, level 20 passes (20
                    // <= 20.0) and level 21 does not. The product is a double, so a scale of 15
                    // gives a cut-off of 3.0.
                    if (level <= scale * 0.2) {
                        iconView.setImageResource(R.drawable.ic_lowbattery);
                        // The raw level, not a percentage of the scale, is passed as the string's
                        // format argument.
                        titleView.setText(context.getResources().getString(R.string.is_low_battery, level + ""));
                        hasContent = true;
                    }
                }
                break;
            case HEADPHONE:
                if (this.settingPros instanceof HeadPhoneSettingPros) {
                    HeadPhoneSettingPros headPhoneSettingPros = (HeadPhoneSettingPros) this.settingPros;
                    if (headPhoneSettingPros.isUseHeadPhone()) {
                        iconView.setImageResource(R.drawable.ic_heandset);
                        titleView.setText(R.string.heandset_insertion);
                    } else {
                        iconView.setImageResource(R.drawable.ic_heandset_dis);
                        titleView.setText(R.string.heandset_out);
                    }
                    hasContent = true;
                }
                break;
        }
        // Any value that shows nothing closes the view through the listener instead of leaving it
        // blank. This includes a battery level above the cut-off.
        if (!hasContent) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    public interface TopLayoutListener {
        void onClose();
    }
}
