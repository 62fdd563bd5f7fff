/*
 * Inflates a panel with a title, a close button, two mode rows and a container frame, and hands
 * that frame to callers through getAdRoot. Callers pass a SettingPros to setSettingPros. Only a
 * RINGER_MODE value that is a ModelSettingPros changes anything, and it sets the icons of the two
 * rows. The stored MsViewListener interface declares no methods.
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

import unnamed.ModelSettingPros;
import unnamed.SettingPros;
import unnamed.SettingsManager;

public class MsView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private SettingPros settingPros;
    private TextView titleText;
    private ImageView closeButton;
    private View modelLayout;
    private ImageView modelIcon;
    private TextView modelText;

    private View mode2Layout;
    private ImageView mode2Icon;
    private TextView mode2Text;

    private FrameLayout adContainer;

    private MsViewListener msViewListener;

    public MsView(Context context) {
        super(context);
        initView(context);
    }

    public MsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context);
    }

    /**
     * All three constructors come here. The lookups below only find the children after inflate has
     * attached R.layout.ms to this frame, so the setOnClickListener calls would throw if the order
     * were reversed.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.ms, this);
        titleText = findViewById(R.id.tv_ile);
        closeButton = findViewById(R.id.top_view_close);
        modelLayout = findViewById(R.id.ll_set_model);
        modelIcon = findViewById(R.id.iv_model);
        modelText = findViewById(R.id.tv_model1);
        mode2Layout = findViewById(R.id.ll_set_mode2);
        mode2Icon = findViewById(R.id.iv_mod2);
        mode2Text = findViewById(R.id.tv_mod2);
        adContainer = findViewById(R.id.ad_item);

        // Only the two mode rows send their clicks to onClick. The title and the close button get
        // no listener here.
        modelLayout.setOnClickListener(this);
        mode2Layout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

    }

    public FrameLayout getAdRoot() {
        return adContainer;
    }

    public void setMsViewListener(MsViewListener listener) {
        this.msViewListener = listener;
    }

    /**
     * Any other type, or a RINGER_MODE value of another class, leaves the views as they were,
     * although the value is still stored. getType must not return null, because a switch on an
     * enum throws on null.
     */
    public void setSettingPros(SettingPros settingPros) {
        this.settingPros = settingPros;
        SettingsManager.SettingType type = this.settingPros.getType();
        switch (type) {
            case RINGER_MODE:
                if (settingPros instanceof ModelSettingPros) {
                    ((ModelSettingPros) settingPros).getModel();
                    // The icons are fixed per row. The second row always shows vibration and the
                    // first always shows mute, whatever model the value holds.
                    mode2Icon.setImageResource(R.drawable.ic_vibration);
                    modelIcon.setImageResource(R.drawable.ic_mute);
                }
                break;
        }

    }

    public interface MsViewListener {
    }
}
