/*
 * Wallpaper card with a fixed title, one later button and a container. Both the button and data of
 * any other type report a close through LaWalCloseListener, so the listener has to be set before
 * setSettingPros.
 */
package com.android.setting.external.ui.view;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.SettingPros;
import unnamed.SettingsManager.SettingType;

public class LaWalView extends FrameLayout implements View.OnClickListener {
    private SettingPros settingPros;
    private Context context;

    private TextView titleView;
    private TextView rightView;
    private FrameLayout adRoot;
    private LaWalCloseListener closeListener;

    public LaWalView(Context context) {
        super(context);
        initView(context);
    }

    public LaWalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LaWalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.la_wal, this);
        titleView = findViewById(R.id.wa_title);
        rightView = findViewById(R.id.wa_right);
        adRoot = findViewById(R.id.ad_item);

        // Only the later button gets a click listener; the title takes no clicks.
        rightView.setOnClickListener(this);
    }

    /**
     * The data is used only for its type, so any WALLPAPER object is accepted whatever its
     * subclass, and the texts come from fixed resources.
     */
    public void setSettingPros(SettingPros settingPros) {
        this.settingPros = settingPros;
        boolean isCorrectType = false;
        SettingType type = this.settingPros.getType();
        switch (type) {
            case WALLPAPER:
                isCorrectType = true;
                titleView.setText(R.string.wa_title);
                rightView.setText(R.string.later);
                break;
            default:
                isCorrectType = false;
                break;
        }
        // Without a listener, data of another type leaves the earlier texts on screen.
        if (!isCorrectType && closeListener != null) {
            closeListener.onClose();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id check ties the close to the later button, since this view is the click listener.
        if (id == R.id.wa_right) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    /**
     * ExternalView passes this container up, and the activity hands it to the callback's onShow.
     */
    public FrameLayout getAdRoot() {
        return adRoot;
    }

    public void setLaWalViewListener(LaWalCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface LaWalCloseListener {
        void onClose();
    }
}
