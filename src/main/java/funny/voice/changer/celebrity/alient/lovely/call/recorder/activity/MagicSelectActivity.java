/*
 * Lists the voice effects from MagicVoiceManager in a three-column grid alongside a native ad.
 * Tapping one opens the record-change screen with the item's position and the launching intent's
 * saved_path string. Setup (ads, grid, data) runs at once when a gender is stored in the gender
 * preferences, or only after a GenderChoiceDialog is dismissed when none is. The item list and its
 * adapter are lazy properties, and the adapter is built around that same list, so loadMagicInfo
 * refreshes the grid by refilling the list and notifying. onNewIntent reruns the whole setup for
 * the new intent.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.MagicSelectAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import unnamed.ActivityNavigator2;
import unnamed.AdIdSet;
import unnamed.CommonUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.AppSystemUtils;
import kotlin.jvm.functions.Function0;
import unnamed.GenderChoiceDialog;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.MagicVoiceManager;
import unnamed.MultiAdHelper;
import unnamed.MultiAdLoader;
import unnamed.NativeAdLayout;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import unnamed.ScreenUtils;
import unnamed.VoiceEffectItem;

public final class MagicSelectActivity extends BaseActivity implements MagicSelectAdapter.PlayListener {
    private static final String TAG = "MagicSelectActivity";
    /**
     * Cache used by _$_findCachedViewById; created on the first lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Replaced by loadMagicInfo from the intent; getStringExtra gives null when the extra is
     * absent, and onPlay passes that value on unchanged.
     */
    private String savedPath = "";
    /**
     * Set to true once an ad has loaded.
     */
    private boolean adLoaded;
    private MagicSelectActivity.MagicAdListener adListener;
    private MultiAdLoader adLoader;

    public MagicSelectActivity() {
        // builds the adapter lazily on first access
        final class AdapterFactory extends Lambda<MagicSelectAdapter> implements Function0<MagicSelectAdapter> {
            @Override
            public final MagicSelectAdapter invoke() {
                Context context = MagicSelectActivity.this;
                ArrayList dataList = MagicSelectActivity.this.getMagicDataList();
                return new MagicSelectAdapter(context, dataList);
            }

            AdapterFactory() {
                super(0);
            }
        }
        // The adapter lambda calls getMagicDataList when first evaluated, so the adapter holds the
        // very ArrayList that loadMagicInfo clears and refills.
        this.magicVoiceAdapter = LazyKt.lazy(new AdapterFactory());
    }

    @Override
    protected int getLayoutRootId() {
        return R.layout.activity_magic_select;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is null if initAds has not run yet, for example while the gender dialog is
        // still open.
        MultiAdLoader loader = this.adLoader;
        if (loader != null) {
            loader.close();
        }

    }

    @Override
    protected void translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            View view = new View(this);
            // A spacer as wide as its parent (-1 is MATCH_PARENT) and as tall as the status bar,
            // inserted at index 0 so it comes first in the top action layout.
            int statusBarHeight = ScreenUtils.getStatusBarHeight();
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, statusBarHeight));
            view.setBackgroundColor(this.getResources().getColor(R.color.color_thrid_transparent));
            LinearLayout topActionLayout = (LinearLayout)this._$_findCachedViewById(R.id.ll_top_action);
            topActionLayout.addView(view, 0);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            AppSystemUtils.translucentStatusBar(this, true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationEx app = ApplicationEx.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(app, "ApplicationEx.getInstance()");
        // -1 is the default when nothing is stored, so any negative value means no gender has been
        // chosen yet. The dismiss listener then runs setup whether or not a choice was made.
        int gender = app.getGenderPreference().getInt("com.voicechanger.gender", -1);
        if (gender < 0) {
            GenderChoiceDialog dialog = new GenderChoiceDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    MagicSelectActivity.this.initAds();
                    MagicSelectActivity.this.setupRecyclerView();
                    MagicSelectActivity.this.loadMagicInfo();
                }
            });
            dialog.show();
        } else {
            this.initAds();
            this.setupRecyclerView();
            this.loadMagicInfo();
        }

        FlurryAgent.logEvent("MagicSelectActivity--onCreate");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        super.onNewIntent(intent);
        // loadMagicInfo reads the saved path from getIntent(), so it must return this intent.
        this.setIntent(intent);
        Context context = this;
        if (ScreenUtils.checkDeviceHasNavigationBar(context)) {
            LinearLayout navigationBarLayout = (LinearLayout)this._$_findCachedViewById(R.id.layout_hasnavigationbar);
            Intrinsics.checkExpressionValueIsNotNull(navigationBarLayout, "layout_hasnavigationbar");
            navigationBarLayout.setVisibility(View.VISIBLE);
        }

        ApplicationEx app = ApplicationEx.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(app, "ApplicationEx.getInstance()");
        int gender = app.getGenderPreference().getInt("com.voicechanger.gender", -1);
        if (gender < 0) {
            GenderChoiceDialog dialog = new GenderChoiceDialog(context);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    MagicSelectActivity.this.initAds();
                    MagicSelectActivity.this.setupRecyclerView();
                    MagicSelectActivity.this.loadMagicInfo();
                }
            });
            dialog.show();
        } else {
            this.initAds();
            this.setupRecyclerView();
            this.loadMagicInfo();
        }

        FlurryAgent.logEvent("MagicSelectActivity--onNewIntent");
    }

    private final void setupRecyclerView() {
        Context context = this;

        if (ScreenUtils.checkDeviceHasNavigationBar(context)) {
            LinearLayout navigationBarLayout = (LinearLayout)this._$_findCachedViewById(R.id.layout_hasnavigationbar);
            Intrinsics.checkExpressionValueIsNotNull(navigationBarLayout, "layout_hasnavigationbar");
            navigationBarLayout.setVisibility(View.VISIBLE);
        }

        ActionBar actionBar = (ActionBar)this._$_findCachedViewById(R.id.action_bar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MagicSelectActivity.this.onBackPressed();
            }
        });
        // Three columns; orientation 1 is vertical, and false keeps the layout unreversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3, 1, false);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.rv_magic_voice);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rv_magic_voice");
        recyclerView.setLayoutManager(mLayoutManager);
        // Taps on items reach this activity through onPlay.
        this.getMagicVoiceAdapter().setPlayListener(this);
        RecyclerView magicVoiceList = (RecyclerView)this._$_findCachedViewById(R.id.rv_magic_voice);
        Intrinsics.checkExpressionValueIsNotNull(magicVoiceList, "rv_magic_voice");
        magicVoiceList.setAdapter(this.getMagicVoiceAdapter());
    }

    private final void loadMagicInfo() {
        // Reads from getIntent(), which onNewIntent replaces with the newest intent.
        this.savedPath = this.getIntent().getStringExtra("saved_path");
        // Clearing first means a rerun from onNewIntent replaces the items instead of adding a
        // second copy.
        this.getMagicDataList().clear();
        Collection<VoiceEffectItem> magicList = MagicVoiceManager.INSTANCE.getFmodMagicInfo(true);
        if (!magicList.isEmpty()) {
            this.getMagicDataList().addAll(magicList);
        }

        // Redraws every item, since the whole list may have changed.
        this.getMagicVoiceAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPlay(VoiceEffectItem voiceEffect, int position) {
        // position is the item's index in the grid's list and is passed on unchanged.
        ActivityNavigator2.INSTANCE.toRecordChangeActivity(this, position, this.savedPath);
    }

    private final void initAds() {
        // All three ID sets are read for placement 4.
        AdIdSet facebookIds = MultiAdHelper.getMultiAdIds(4, "facebook");
        AdIdSet admobBannerIds = MultiAdHelper.getMultiAdIds(4, "admob_banner");
        AdIdSet admobNativeIds = MultiAdHelper.getMultiAdIds(4, "admob_native");
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        // banner set to true makes MagicAdListener.getFbViewRes choose the banner layout.
        boolean banner = true;
        String adTag = "MULTI_MAGIC_VOICE";
        // onNewIntent runs this again; the loader it replaces is closed first.
        if (this.adLoader != null) {
            this.adLoader.close();
        }
        this.adListener = new MagicSelectActivity.MagicAdListener(decorView, facebookIds, admobBannerIds, admobNativeIds, banner, adTag);
        this.adLoader = new MultiAdLoader(this.adListener);
        // The loader is told not to refresh on clicks, and refreshAd(true) starts the first load.
        this.adLoader.setRefreshWhenClicked(false);
        this.adLoader.refreshAd(true);
    }

    /**
     * The first call creates the empty list through EmptyArrayListFactory; every later call
     * returns that same instance.
     */
    private final ArrayList<VoiceEffectItem> getMagicDataList() {
        Lazy lazy = this.magicDataList;
        KProperty property = $$delegatedProperties[0];
        return (ArrayList)lazy.getValue();
    }

    private final MagicSelectAdapter getMagicVoiceAdapter() {
        Lazy lazy = this.magicVoiceAdapter;
        KProperty property = $$delegatedProperties[1];
        return (MagicSelectAdapter)lazy.getValue();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Kotlin property metadata for the two lazy properties; index 0 is the list and index 1 the
     * adapter, as the getters above use them.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MagicSelectActivity.class), "mMagicDataList", "getMMagicDataList()Ljava/util/ArrayList;"))), (KProperty)Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MagicSelectActivity.class), "mMagicVoiceAdapter", "getMMagicVoiceAdapter()Lfunny/voice/changer/celebrity/alient/lovely/call/recorder/adapter/MagicSelectAdapter;")))};
    /**
     * Like any field initializer, this runs before the constructor body, but the list itself is
     * created only on first read.
     */
    private final Lazy magicDataList = LazyKt.lazy(EmptyArrayListFactory.listFactory);
    private final Lazy magicVoiceAdapter;
    public static final MagicSelectActivity.Companion Companion = new MagicSelectActivity.Companion((DefaultConstructorMarker)null);

    /**
     * Supplies this screen's ad layouts and sizes to NativeAdLayout, and reveals the ad card and
     * sets adLoaded when an ad loads.
     */
    final class MagicAdListener extends NativeAdLayout {
        public MagicAdListener(View container, AdIdSet facebookIds, AdIdSet admobBannerIds, AdIdSet admobNativeIds, boolean banner, String adTag) {
            super(container, facebookIds, admobBannerIds, admobNativeIds, banner, adTag);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            MagicSelectActivity.this.adLoaded = true;
            CardView adView = (CardView)MagicSelectActivity.this._$_findCachedViewById(R.id.layout_ad_view);
            Intrinsics.checkExpressionValueIsNotNull(adView, "layout_ad_view");
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public int getFbViewRes() {
            // With banner true, as initAds passes, this returns layout_facebook_ad_banner;
            // otherwise the big result layout is used.
            return this.banner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public int getAdmobViewRes() {
            return R.layout.layout_admob_unified_ad_banner;
        }

        @Override
        public int getAdmobWidth() {
            // The AdMob view is the screen width less dpToPx(20) wide and dpToPx(56) high.
            return ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(20);
        }

        @Override
        public int getAdmobHeight() {
            return CommonUtils.dpToPx(56);
        }
    }

    /**
     * Has no members beyond its constructors; the DefaultConstructorMarker overload lets the
     * static Companion field build it through the private constructor.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
