/*
 * Shows saved voice recordings in a vertical list, with an empty message when there are none.
 * newInstance stores the shortcut flag in arguments, onCreate reads it back, onCreateView keeps
 * rootView, and onViewCreated attaches a lazily built adapter before starting the scan. The scan
 * is handed to TaskRunner.run and builds a separate list of SavedVoiceInfo entries with duration,
 * a stored id and an icon. A runnable posted through TaskRunner.runOnUiThread then copies that
 * list into the one the adapter holds and picks which view is visible.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedMagicVoiceAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVoiceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.MapsKt;
import unnamed.AudioFileUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.MagicVoiceManager;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import unnamed.LogUtils;
import unnamed.TaskRunner;

public final class SavedVoiceFragment extends BaseFragment {
    /**
     * The adapter is created on the first getAdapter call, which initViews makes once the view
     * exists.
     */
    private final Lazy adapterLazy;
    /**
     * The list object stays the same for the fragment's life; the scan only clears and refills it,
     * so the adapter's reference to it stays valid.
     */
    private final Lazy voiceInfosLazy;
    private boolean isFromShortCut;
    private HashMap viewCache;
    /**
     * Argument key written by Companion.newInstance and read back in onCreate.
     */
    private static String fromShortcutKey = "IS_FROM_SHORTCUT";
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    static final KProperty[] propertyDelegates;
    /**
     * Set in createRootView; initViews and the posted UI runnable both find their views through
     * it.
     */
    private View rootView;
    public SavedVoiceFragment() {
        this.adapterLazy = LazyKt.lazy(new SavedVoiceFragment.SavedMagicVoiceAdapterFactory());
        this.voiceInfosLazy = LazyKt.lazy(SavedVoiceListFactory.INSTANCE);
    }


    /**
     * Static shortcut to Companion.newInstance, so Java callers need not go through Companion.
     */
    public static SavedVoiceFragment newInstance(boolean isFromShortcut) {
        return Companion.newInstance(isFromShortcut);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();
            // A Bundle without the key yields false, so a fragment made with the plain constructor
            // counts as not from a shortcut.
            this.isFromShortCut = (arguments != null ? arguments.getBoolean(fromShortcutKey) : false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return this.createRootView(inflater, container);
    }

    private View createRootView(LayoutInflater inflater, ViewGroup container) {
        // Same layout as SavedVideoFragment; the fragment manager attaches it to container later
        // rather than here.
        View view = inflater.inflate(R.layout.fragment_saved_voice, container, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou…_voice, container, false)");
        this.rootView = view;
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // initViews must attach the adapter before loadSavedVoices posts its result, since that
        // result calls notifyDataSetChanged on it.
        this.initViews();
        this.loadSavedVoices();
    }

    private final void initViews() {
        TextView emptyView = this.rootView.findViewById(R.id.no_saved_file);
        Intrinsics.checkExpressionValueIsNotNull(emptyView, "root.no_saved_file");
        // Hidden at the start; only the scan result decides whether the empty message shows.
        emptyView.setVisibility(View.GONE);
        // A fresh layout manager is made for each view, so a view created again never reuses one
        // still held by an old RecyclerView.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
        recyclerView.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        RecyclerView animatedView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
        Intrinsics.checkExpressionValueIsNotNull(animatedView, "root.rv_saved_magic_voice");
        animatedView.setItemAnimator(itemAnimator);
        RecyclerView adapterView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
        Intrinsics.checkExpressionValueIsNotNull(adapterView, "root.rv_saved_magic_voice");
        // The first getAdapter call builds the adapter, which throws NullPointerException if the
        // fragment has no context yet.
        adapterView.setAdapter(this.getAdapter());
        this.getAdapter().setFromShortCut(this.isFromShortCut);
    }

    private final void loadSavedVoices() {
        TaskRunner.run(new Runnable() {
            @Override
            public final void run() {
                // These preferences map a file's name without extension to an int id; for example,
                // a file abc.wav is looked up under abc, and a name with no entry gets 0.
                SharedPreferences sharedPreferences = ApplicationEx.getInstance().getFilePreference();
                // Filled here and handed to the adapter's list on the main thread below.
                final ArrayList<SavedVoiceInfo> found = new ArrayList<SavedVoiceInfo>();
                // Null or empty results skip the loop, so an empty list is posted and the empty
                // message appears.
                List files = AudioFileUtils.getMagicVoiceFiles();
                if (files != null && files.size() > 0) {
                    Iterator iterator = files.iterator();

                    while(iterator.hasNext()) {
                        File f = (File)iterator.next();
                        if (f != null && f.exists()) {
                            // Files of 1 KB or less are treated as broken and removed
                            if (f.length() <= 1024) {
                                // Deleted without checking the result and never listed; a
                                // 1024-byte file is removed, while a 1025-byte one stays.
                                f.delete();
                            } else {
                                SavedVoiceInfo info = new SavedVoiceInfo();
                                info.file = f;
                                info.path = f.getAbsolutePath();
                                // Unlike the video screen, fileName drops the extension here
                                // because it is also the preference key used below.
                                info.fileName = FilesKt.getNameWithoutExtension(f);
                                info.title = AudioFileUtils.getFileNameNoWav(f.getName());
                                info.isPlay = false;
                                // Duration is computed for every kept file inside the scan, before
                                // any result is posted.
                                info.duration = AudioFileUtils.getAudioDuration(info.path);
                                info.id = sharedPreferences.getInt(info.fileName, 0);

                                // MapsKt.getValue throws NoSuchElementException when the id has no
                                // entry in the icon map, which includes the default 0 if the map
                                // lacks it; the catch logs the error and the entry is still added
                                // without this assignment.
                                try {
                                    info.item_icon_res_id = ((Number)MapsKt.getValue(MagicVoiceManager.INSTANCE.getMagicVoiceIds(), info.id)).intValue();
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }

                                found.add(info);
                            }
                        }
                    }
                }

                // View changes and the update of the shared list happen inside this posted
                // runnable, not in the scan itself.
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Clearing and adding to the same ArrayList keeps the adapter's reference,
                        // so a second scan replaces entries rather than appending them.
                        SavedVoiceFragment.this.getVoiceInfos().clear();
                        SavedVoiceFragment.this.getVoiceInfos().addAll(found);
                        // With entries, the adapter is notified and the list is shown; with none,
                        // the list is hidden and no_saved_file is shown instead.
                        if (SavedVoiceFragment.this.getVoiceInfos().size() > 0) {
                            SavedVoiceFragment.this.getAdapter().notifyDataSetChanged();
                            RecyclerView recyclerView = SavedVoiceFragment.this.rootView.findViewById(R.id.rv_saved_magic_voice);
                            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
                            recyclerView.setVisibility(View.VISIBLE);
                            TextView emptyView = SavedVoiceFragment.this.rootView.findViewById(R.id.no_saved_file);
                            Intrinsics.checkExpressionValueIsNotNull(emptyView, "root.no_saved_file");
                            emptyView.setVisibility(View.GONE);
                        } else {
                            RecyclerView recyclerView = SavedVoiceFragment.this.rootView.findViewById(R.id.rv_saved_magic_voice);
                            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
                            recyclerView.setVisibility(View.GONE);
                            TextView emptyView = SavedVoiceFragment.this.rootView.findViewById(R.id.no_saved_file);
                            Intrinsics.checkExpressionValueIsNotNull(emptyView, "root.no_saved_file");
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void stop() {
        // Calls the adapter's stop(true) only when an activity is attached and its state is at
        // least CREATED; for example, a DESTROYED activity fails isAtLeast and nothing is called,
        // while CREATED, STARTED or RESUMED pass.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            Lifecycle lifecycle = activity.getLifecycle();
            if (lifecycle != null) {
                Lifecycle.State currentState = lifecycle.getCurrentState();
                if (currentState != null) {
                    if (currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        this.getAdapter().stop(true);
                    }
                }
            }
        }

    }

    /**
     * Lazy getters: the factory runs on the first call, and later calls get the same object.
     */
    private final SavedMagicVoiceAdapter getAdapter() {
        Lazy delegate = this.adapterLazy;
        KProperty property = propertyDelegates[0];
        return (SavedMagicVoiceAdapter) delegate.getValue();
    }

    private final ArrayList<SavedVoiceInfo> getVoiceInfos() {
        Lazy delegate = this.voiceInfosLazy;
        KProperty property = propertyDelegates[1];
        return (ArrayList) delegate.getValue();
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    static {
        // Index 0 matches getAdapter and index 1 matches getVoiceInfos.
        propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SavedVoiceFragment.class), "mSavedMagicVoiceAdapter", "getMSavedMagicVoiceAdapter()Lfunny/voice/changer/celebrity/alient/lovely/call/recorder/adapter/SavedMagicVoiceAdapter;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SavedVoiceFragment.class), "mSavedVoiceInfos", "getMSavedVoiceInfos()Ljava/util/ArrayList;"))};
    }

    // Lazily creates the adapter over the saved voice list; requires an attached context
    private final class SavedMagicVoiceAdapterFactory extends Lambda<SavedMagicVoiceAdapter> implements Function0<SavedMagicVoiceAdapter> {
        SavedMagicVoiceAdapterFactory() {
            super(0);
        }

        @Override
        public final SavedMagicVoiceAdapter invoke() {
            // Context is read at the first getAdapter call, and throwNpe raises
            // NullPointerException when it is null; the list passed on is the one the scan
            // refills.
            Context context = SavedVoiceFragment.this.getContext();
            if (context == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            ArrayList list = SavedVoiceFragment.this.getVoiceInfos();
            return new SavedMagicVoiceAdapter(context, list);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the argument key, so newInstance and onCreate use the same string.
         */
        public final String getIS_FROM_SHORTCUT() {
            return SavedVoiceFragment.fromShortcutKey;
        }

        /**
         * For example, newInstance(true) stores true under IS_FROM_SHORTCUT, onCreate reads it
         * into isFromShortCut, and initViews passes it to the adapter.
         */
        public final SavedVoiceFragment newInstance(boolean isFromShortcut) {
            SavedVoiceFragment fragment = new SavedVoiceFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(this.getIS_FROM_SHORTCUT(), isFromShortcut);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * Marker constructor that only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
