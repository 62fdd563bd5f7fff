/*
 * Chooses one of three child cards by setting type, shows only that card, and forwards its close
 * to a single ExternalCloseListener. Battery, hotspot and headphone data go to TopLayoutView;
 * ringer mode, brightness, volume and Bluetooth go to BsView; wallpaper goes to LaWalView; any
 * other type closes at once. After a fill, getAdRoot returns the chosen card's container.
 */
package com.android.setting.external.ui.view;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import unnamed.LogUtils;
import unnamed.SettingPros;
import unnamed.SettingsManager.SettingType;

public class ExternalView extends FrameLayout {
    private SettingPros settingPros;
    private Context context;
    private BsView bsView;
    private TopLayoutView topLayoutView;
    private LaWalView laWalView;
    private FrameLayout adRoot;
    private ExternalCloseListener closeListener;

    public ExternalView(Context context) {
        super(context);
        initView(context);
    }

    public ExternalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExternalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.external_view, this);
        bsView = findViewById(R.id.bs_view);
        topLayoutView = findViewById(R.id.top_layout_view);
        laWalView = findViewById(R.id.la_wal_view);

        // All cards start hidden, so nothing shows until setSettingPros picks one.
        bsView.setVisibility(GONE);
        topLayoutView.setVisibility(GONE);
        laWalView.setVisibility(GONE);

    }

    public void setSettingPros(SettingPros settingPros) {
        // Hiding all three first means that when a second call picks a different card, only the
        // new card stays visible.
        bsView.setVisibility(GONE);
        topLayoutView.setVisibility(GONE);
        laWalView.setVisibility(GONE);
        this.settingPros = settingPros;
        boolean isCorrectType = false;
        SettingType type = this.settingPros.getType();
        LogUtils.debug("ExternalView", "");
        switch (type) {
            case BATTERY:
            case HOTSPOT:
            case HEADPHONE:
                isCorrectType = true;
                topLayoutView.setVisibility(VISIBLE);
                // Each child gets its listener before it is filled, so a change it has nothing to
                // show for (such as a battery that isn't low) closes the host.
                topLayoutView.setTopLayoutListener(new TopLayoutView.TopLayoutListener() {
                    @Override
                    public void onClose() {
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                    }
                });
                // The child is filled after it gets its listener, so a close it reports during the
                // fill already reaches the host.
                topLayoutView.setSettingPros(settingPros);
                adRoot = topLayoutView.getAdRoot();
                break;
            case RINGER_MODE:
            case BRIGHTNESS:
            case VOLUME:
            case BLUETOOTH:
                isCorrectType = true;
                bsView.setVisibility(VISIBLE);
                bsView.setBsViewListener(new BsView.BsCloseListener() {
                    @Override
                    public void onClose() {
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                    }
                });
                bsView.setSettingPros(settingPros);
                // adRoot is read after the fill and only on a matched type; an unmatched call
                // keeps the previous card's container, or null if there was none.
                adRoot = bsView.getAdRoot();
                break;
            case WALLPAPER:
                isCorrectType = true;
                laWalView.setVisibility(VISIBLE);
                laWalView.setLaWalViewListener(new LaWalView.LaWalCloseListener() {
                    @Override
                    public void onClose() {
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                    }
                });
                laWalView.setSettingPros(settingPros);
                adRoot = laWalView.getAdRoot();
                break;
            default:
                isCorrectType = false;
                break;
        }
        // Only an unmatched type closes here; for a matched type the chosen card decides whether
        // to close.
        if (!isCorrectType && closeListener != null) {
            closeListener.onClose();
        }
    }

    public FrameLayout getAdRoot() {
        return adRoot;
    }

    /**
     * The one close signal of the whole view, tied by the activity to its delayed finish.
     */
    public interface ExternalCloseListener {
        void onClose();
    }

    public void setExternalViewListener(ExternalCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
