/*
 * Lists saved video files in one RecyclerView that can switch between a vertical list and a
 * two-span staggered grid. Both adapters are built lazily over the same ArrayList, so filling it
 * once in loadSavedVideos and notifying both keeps either mode current. onCreate reads the
 * shortcut flag from arguments, onCreateView stores rootView, and onViewCreated then sets up the
 * view in list mode and scans the files on the calling thread. onPause and stop() stop only the
 * grid adapter's player.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedMagicGradVideoAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedMagicVideoAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.AudioFileUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import unnamed.VideoFileUtils;

public final class SavedVideoFragment extends BaseFragment {
    /**
     * Both layout managers live as long as the fragment so changeShowMode can swap between them;
     * the grid uses two vertical spans.
     */
    private final LinearLayoutManager listLayoutManager;
    private final StaggeredGridLayoutManager gridLayoutManager;
    /**
     * Read from arguments in onCreate and handed to the list adapter in initRecyclerView; it stays
     * false when no arguments were set.
     */
    private boolean isFromShortCut;
    private final Lazy gridAdapterLazy;
    private final Lazy listAdapterLazy;
    /**
     * All three are created on the first getter call, so the two adapter factories read
     * getContext() at that moment rather than at construction.
     */
    private final Lazy videoInfosLazy;
    /**
     * Set in createRootView; every view lookup goes through it, so the methods that use it need
     * onCreateView to have run first.
     */
    private View rootView;
    private HashMap viewCache;
    /**
     * Mode codes for changeShowMode: 0 shows the list, 1 the grid, and any other value leaves the
     * RecyclerView as it is.
     */
    public static final int SHOW_LIST = 0;
    public static int SHOW_GRID = 1;
    /**
     * Argument key read in onCreate; it is the same string that SavedVoiceFragment's newInstance
     * writes.
     */
    private static String fromShortcutKey = "IS_FROM_SHORTCUT";
    /**
     * Filled in the static block; index 0 is the grid adapter, 1 the list adapter and 2 the info
     * list, matching the getters.
     */
    static final KProperty[] propertyDelegates;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);


    public SavedVideoFragment() {
        this.listLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        this.gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);


        this.gridAdapterLazy = LazyKt.lazy(new GridAdapterFactory());
        this.listAdapterLazy = LazyKt.lazy(new ListAdapterFactory());
        this.videoInfosLazy = LazyKt.lazy(SavedVideoListFactory.INSTANCE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getBoolean returns false when the key is absent, so a missing flag means not from
        // a shortcut.
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();
            this.isFromShortCut = (arguments != null ? arguments.getBoolean(fromShortcutKey) : false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return this.createRootView(inflater, container);
    }

    private View createRootView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself; the layout is the same one SavedVoiceFragment uses.
        View view = inflater.inflate(R.layout.fragment_saved_voice, container, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou…_voice, container, false)");
        this.rootView = view;
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be attached before loadSavedVideos fills the list and calls
        // notifyDataSetChanged, so setup comes first.
        this.initRecyclerView();
        this.loadSavedVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the grid adapter gets stopPlayer here; the list adapter is not stopped on pause.
        this.getGridAdapter().stopPlayer();
    }

    private final void initRecyclerView() {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        RecyclerView recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
        recyclerView.setItemAnimator(itemAnimator);
        // The flag reaches the list adapter before changeShowMode below attaches it.
        this.getListAdapter().setFromShortCut(this.isFromShortCut);
        this.changeShowMode(SHOW_LIST);
    }

    /**
     * Sets the layout manager first, then the matching adapter on the same RecyclerView. For
     * example, changeShowMode(1) puts the two-span grid manager and grid adapter in place, and
     * calling it with 0 afterwards restores the linear manager and list adapter. Both adapters
     * wrap the same info list, so switching shows the same entries without a reload.
     */
    public final void changeShowMode(int current) {
        RecyclerView recyclerView;
        if (current == SHOW_LIST) {
            recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
            recyclerView.setLayoutManager(this.listLayoutManager);
            recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
            recyclerView.setAdapter(this.getListAdapter());

        } else if (current == SHOW_GRID) {
            recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
            recyclerView.setLayoutManager(this.gridLayoutManager);
            recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
            recyclerView.setAdapter(this.getGridAdapter());

        }

    }

    /**
     * Runs synchronously on the calling thread. The shared list is cleared first, so a view
     * created again on the same fragment lists each file once.
     */
    private final void loadSavedVideos() {
        this.getVideoInfos().clear();

        // A null or empty result skips the loop, leaving the list empty so the empty message is
        // shown below.
        List files = VideoFileUtils.getMagicVideoFiles();
        if (files != null && files.size() > 0) {
            Iterator iterator = files.iterator();

            while (iterator.hasNext()) {
                File f = (File) iterator.next();
                // Null entries and files that no longer exist are skipped without being listed.
                if (f != null && f.exists()) {
                    // Files of 1 KB or less are treated as broken and removed
                    if (f.length() <= 1024) {
                        // The delete result is ignored and the file is left out of the list either
                        // way, so a 1024-byte file is dropped while a 1025-byte one is listed.
                        f.delete();
                    } else {
                        SavedVideoInfo info = new SavedVideoInfo();
                        info.file = f;
                        info.path = f.getAbsolutePath();
                        info.fileName = f.getName();
                        // fileName keeps the full name with its extension, while title comes from
                        // the name passed through getFileNameNoWav.
                        info.title = AudioFileUtils.getFileNameNoWav(f.getName());
                        info.isPlay = false;
                        this.getVideoInfos().add(info);
                    }
                }


            }
        }

        // An empty list hides the RecyclerView and shows the no_saved_file text; otherwise both
        // adapters are notified, because they share this list and either may be the one attached.
        if (this.getVideoInfos().size() <= 0) {
            RecyclerView recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
            recyclerView.setVisibility(View.GONE);
            TextView emptyView = this.rootView.findViewById(R.id.no_saved_file);
            Intrinsics.checkExpressionValueIsNotNull(emptyView, "root.no_saved_file");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            this.getListAdapter().notifyDataSetChanged();
            this.getGridAdapter().notifyDataSetChanged();
            RecyclerView recyclerView = this.rootView.findViewById(R.id.rv_saved_magic_voice);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "root.rv_saved_magic_voice");
            recyclerView.setVisibility(View.VISIBLE);
            TextView emptyView = this.rootView.findViewById(R.id.no_saved_file);
            Intrinsics.checkExpressionValueIsNotNull(emptyView, "root.no_saved_file");
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void stop() {
        // Does the same as onPause: stops the grid adapter's player only.
        this.getGridAdapter().stopPlayer();
    }

    /**
     * LazyKt.lazy runs the factory on the first call and returns that same instance afterwards, so
     * each fragment holds one adapter of each kind.
     */
    private final SavedMagicGradVideoAdapter getGridAdapter() {
        Lazy delegate = this.gridAdapterLazy;
        KProperty property = propertyDelegates[0];
        return (SavedMagicGradVideoAdapter) delegate.getValue();
    }

    private final SavedMagicVideoAdapter getListAdapter() {
        Lazy delegate = this.listAdapterLazy;
        KProperty property = propertyDelegates[1];
        return (SavedMagicVideoAdapter) delegate.getValue();
    }

    /**
     * The one list both adapters were given; loadSavedVideos clears and refills it in place.
     */
    private final ArrayList<SavedVideoInfo> getVideoInfos() {
        Lazy delegate = this.videoInfosLazy;
        KProperty property = propertyDelegates[2];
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
        // The layout managers are fields kept with the fragment; the old RecyclerView lets go of
        // its one so a view created again can take it.
        ((RecyclerView) this.rootView.findViewById(R.id.rv_saved_magic_voice)).setLayoutManager(null);
        super.onDestroyView();
        this.clearViewCache();
    }

    static {
        propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SavedVideoFragment.class), "mSavedMagicGridVoiceAdapter", "getMSavedMagicGridVoiceAdapter()Lfunny/voice/changer/celebrity/alient/lovely/call/recorder/adapter/SavedMagicGradVideoAdapter;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SavedVideoFragment.class), "mSavedMagicVoiceAdapter", "getMSavedMagicVoiceAdapter()Lfunny/voice/changer/celebrity/alient/lovely/call/recorder/adapter/SavedMagicVideoAdapter;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SavedVideoFragment.class), "mSavedVoiceInfos", "getMSavedVoiceInfos()Ljava/util/ArrayList;"))};

    }

    // Lazily creates the grid adapter over the saved video list
    private final class GridAdapterFactory extends Lambda<SavedMagicGradVideoAdapter> implements Function0<SavedMagicGradVideoAdapter> {
        GridAdapterFactory() {
            super(0);
        }

        @Override
        public final SavedMagicGradVideoAdapter invoke() {
            // getContext() is read here on first access; the same ArrayList goes to both
            // factories, so entries added later appear in either adapter after notification.
            return new SavedMagicGradVideoAdapter(SavedVideoFragment.this.getContext(), SavedVideoFragment.this.getVideoInfos());
        }
    }

    // Lazily creates the list adapter over the saved video list
    private final class ListAdapterFactory extends Lambda<SavedMagicVideoAdapter> implements Function0<SavedMagicVideoAdapter> {
        ListAdapterFactory() {
            super(0);
        }

        @Override
        public final SavedMagicVideoAdapter invoke() {
            return new SavedMagicVideoAdapter(SavedVideoFragment.this.getContext(), SavedVideoFragment.this.getVideoInfos());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * These getters expose the mode codes so callers can pass them to changeShowMode.
         */
        public final int getSHOW_LIST() {
            return SavedVideoFragment.SHOW_LIST;
        }

        public final int getSHOW_GRID() {
            return SavedVideoFragment.SHOW_GRID;
        }

        /**
         * Marker constructor that only calls the private one; the marker itself is ignored.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
