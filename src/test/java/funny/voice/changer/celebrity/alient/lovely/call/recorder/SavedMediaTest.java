package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.MagicSelectActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.PlayActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SavedMediaActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedMagicGradVideoAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedMagicVideoAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.SavedMagicVoiceAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.SavedVideoFragment;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.SavedVoiceFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioFileUtils;
import unnamed.MagicVoiceManager;
import unnamed.VideoFileUtils;

/** Saved voices, saved videos and the ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SavedMediaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates parent directories and writes zero bytes of the given size. Size matters: in these
     * tests 2048-byte files are listed, while a 1024-byte voice and a 10-byte video are deleted as
     * broken.
     */
    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Runs up to 300 rounds of 20 ms app time, each followed by a real 10 ms sleep, so worker
     * threads get wall time to post their results. Throws AssertionError if the condition never
     * holds.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** FileProvider keeps the storage roots of the first test that shares; each test has its own. */
    public static void freshFileProvider() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private SavedMediaActivity open(boolean fromRecord) {
        Intent intent = new Intent(app, SavedMediaActivity.class).putExtra("isFromRecord", fromRecord);
        return Robolectric.buildActivity(SavedMediaActivity.class, intent).setup().get();
    }

    private static RecyclerView list(SavedMediaActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Finds the page by fragment class rather than pager position, since both pages use
            // the same list id.
            if (page.isInstance(fragment)) return fragment.getView().findViewById(R.id.rv_saved_magic_voice);
        }
        throw new AssertionError(page.getSimpleName() + " is not in the pager");
    }

    private static View row(RecyclerView list) {
        list.measure(0, 0);
        // The list needs at least one item, because position 0 has no holder in an empty list.
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Opens the voice row's option popup and taps one of its rows. */
    private void voiceOption(SavedMediaActivity activity, int option) {
        row(list(activity, SavedVoiceFragment.class)).findViewById(R.id.iv_option).performClick();
        // A voice row's options come as a PopupWindow, while video rows use a dialog.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(option).performClick();
    }

    private SavedMediaActivity openWithVoice() throws Exception {
        SavedMediaActivity activity = open(false);
        // The voice page fills in asynchronously; this waits for exactly one row.
        waitFor(() -> list(activity, SavedVoiceFragment.class).getAdapter().getItemCount() == 1);
        return activity;
    }

    @Test
    public void bothTabsListSavedFilesAndDeleteBrokenOnes() throws Exception {
        write(AudioFileUtils.getMagicVoiceFile("robot"), 2048);
        File brokenVoice = write(AudioFileUtils.getMagicVoiceFile("broken"), 1024);
        write(new File(VideoFileUtils.getMp4FilePath("clip")), 2048);
        File brokenVideo = write(new File(VideoFileUtils.getMp4FilePath("tiny")), 10);

        SavedMediaActivity activity = openWithVoice();

        waitFor(() -> !brokenVoice.exists()); // the scan may list it after the good one
        assertEquals(1, list(activity, SavedVideoFragment.class).getAdapter().getItemCount());
        assertFalse(brokenVideo.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_swicth_show).getVisibility());
    }

    @Test
    public void fromRecordOpensVideoPageWhoseSwitchTogglesListAndGrid() {
        SavedMediaActivity activity = open(true);
        // isFromRecord opens page 1, the video page, which is the only page that shows the
        // list/grid switch.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_view)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_swicth_show).getVisibility());

        activity.findViewById(R.id.swicth_show_type).performClick();
        assertTrue(list(activity, SavedVideoFragment.class).getAdapter() instanceof SavedMagicGradVideoAdapter);
        activity.findViewById(R.id.swicth_show_type).performClick();
        assertTrue(list(activity, SavedVideoFragment.class).getAdapter() instanceof SavedMagicVideoAdapter);

        ((ViewPager) activity.findViewById(R.id.vp_view)).setCurrentItem(0, false);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_swicth_show).getVisibility());
    }

    @Test
    public void renameMovesFileAndKeepsEffectIcon() throws Exception {
        Map.Entry<Integer, Integer> effect = null;
        for (Map.Entry<Integer, Integer> entry : MagicVoiceManager.INSTANCE.getMagicVoiceIds().entrySet()) {
            // Takes the last effect, in iteration order, whose key is not 0.
            if (entry.getKey() != 0) effect = entry;
        }
        SharedPreferences prefs = ApplicationEx.getInstance().getFilePreference();
        // File preferences map a file name to its effect key. Rename must drop the old name's
        // entry and keep the icon under the new name.
        prefs.edit().putInt("robot", effect.getKey()).commit();
        File voice = write(AudioFileUtils.getMagicVoiceFile("robot"), 2048);
        SavedMediaActivity activity = openWithVoice();

        voiceOption(activity, R.id.layout_magic_option_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_file_name)).setText("alien");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The rename finishes asynchronously, so this waits for the success toast.
        waitFor(() -> app.getString(R.string.change_name_success).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(voice.exists());
        assertTrue(AudioFileUtils.getMagicVoiceFile("alien").exists());
        assertFalse(prefs.contains("robot"));
        // A fresh screen rereads the files, so the checks cover what was stored.
        SavedMediaActivity again = openWithVoice();
        SavedMagicVoiceAdapter adapter = (SavedMagicVoiceAdapter) list(again, SavedVoiceFragment.class).getAdapter();
        assertEquals("alien", adapter.getItem(0).title);
        assertEquals((int) effect.getValue(), adapter.getItem(0).item_icon_res_id);
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        File voice = write(AudioFileUtils.getMagicVoiceFile("robot"), 2048);
        SavedMediaActivity activity = openWithVoice();

        voiceOption(activity, R.id.layout_magic_option_delete);
        assertTrue(voice.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();

        waitFor(() -> list(activity, SavedVoiceFragment.class).getAdapter().getItemCount() == 0);
        assertFalse(voice.exists());
    }

    @Test
    public void reworkOpensEffectScreenWithTheFile() throws Exception {
        File voice = write(AudioFileUtils.getMagicVoiceFile("robot"), 2048);
        SavedMediaActivity activity = openWithVoice();

        voiceOption(activity, R.id.layout_magic_option_rework);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagicSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(voice.getPath(), next.getStringExtra("saved_path"));
        // Rework also finishes the saved-media screen.
        assertTrue(activity.isFinishing());
    }

    /** Answers the media store insert that AudioFileUtils.setAudioRingtone makes. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "audio/wav"; }
        /**
         * Every insert returns id 7, which the ringtone check below expects as the last path
         * segment.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void ringtoneRowSetsSystemRingtone() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // WRITE_SETTINGS is granted so the system ringtone can be changed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        write(AudioFileUtils.getMagicVoiceFile("robot"), 2048);
        SavedMediaActivity activity = openWithVoice();

        voiceOption(activity, R.id.layout_magic_option_setringtone);
        // Idles so the posted toast appears.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.ringtone_set_success), ShadowToast.getTextOfLatestToast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertTrue(ringtone.toString(), ringtone.toString().startsWith("content://media/") && ringtone.toString().endsWith("/7"));
    }

    @Test
    public void videoReworkOpensPlayerUnlessTooLarge() throws Exception {
        File video = write(new File(VideoFileUtils.getMp4FilePath("clip")), 2048);
        SavedMediaActivity activity = open(true);
        View row = row(list(activity, SavedVideoFragment.class));

        row.findViewById(R.id.iv_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_magic_option_rework).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("URL"));

        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // 50 MiB plus one byte is 52,428,801 bytes, one past the size rework accepts. Past
            // that size no player opens and a toast shows instead.
            file.setLength(50L * 1024 * 1024 + 1);
        }
        row.findViewById(R.id.iv_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_magic_option_rework).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.file_out_of_length), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAVoiceAsAudioAndAVideoAsVideo() throws Exception {
        write(AudioFileUtils.getMagicVoiceFile("robot"), 2048);
        write(new File(VideoFileUtils.getMp4FilePath("clip")), 2048);
        SavedMediaActivity activity = openWithVoice();
        // Reset after the files exist and before the first share.
        freshFileProvider();

        voiceOption(activity, R.id.layout_magic_option_share);
        // Share starts a chooser, and its EXTRA_INTENT carries the actual send intent.
        Intent voice = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", voice.getType());
        row(list(activity, SavedVideoFragment.class)).findViewById(R.id.iv_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_magic_option_share).performClick();
        Intent video = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", video.getType());
    }

    @Test
    public void gridMenuDeletesVideo() throws Exception {
        File video = write(new File(VideoFileUtils.getMp4FilePath("clip")), 2048);
        SavedMediaActivity activity = open(true);
        // In grid mode the row menu is iv_menu rather than iv_option.
        activity.findViewById(R.id.swicth_show_type).performClick();

        row(list(activity, SavedVideoFragment.class)).findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_magic_option_delete).performClick();

        assertFalse(video.exists());
        assertEquals(0, list(activity, SavedVideoFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void pagesMadeAgainListEachSavedFileOnce() throws Exception {
        write(AudioFileUtils.getMagicVoiceFile("robot"), 2048);
        write(new File(VideoFileUtils.getMp4FilePath("clip")), 2048);
        SavedMediaActivity activity = openWithVoice();
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Fragment page : fragments.getFragments()) {
            // Detaching and attaching rebuilds each page's views, and a page made again must not
            // list its files a second time.
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
        }
        int[] ticks = {0};
        // Runs exactly 50 rounds, about 1 s of app time, to give the rescan time before counting.
        waitFor(() -> ++ticks[0] > 50); // the voice page scans again on a worker
        assertEquals(1, list(activity, SavedVoiceFragment.class).getAdapter().getItemCount());
        assertEquals(1, list(activity, SavedVideoFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void aVideoRowBeingRemovedTakesNoTap() throws Exception {
        write(new File(VideoFileUtils.getMp4FilePath("clip")), 2048);
        SavedMediaActivity activity = open(true);
        View row = row(list(activity, SavedVideoFragment.class));
        row.findViewById(R.id.iv_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_magic_option_delete).performClick();
        waitFor(() -> list(activity, SavedVideoFragment.class).getAdapter().getItemCount() == 0);

        // The removed row's view still exists, and a tap on it must start nothing.
        row.findViewById(R.id.iv_play).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gridReleasesEachPlayerItReplacesAndStopsOnPause() throws Exception {
        write(new File(VideoFileUtils.getMp4FilePath("clip")), 2048);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every player as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<SavedMediaActivity> screen = Robolectric.buildActivity(SavedMediaActivity.class,
                new Intent(app, SavedMediaActivity.class).putExtra("isFromRecord", true)).setup();
        screen.get().findViewById(R.id.swicth_show_type).performClick();
        View row = row(list(screen.get(), SavedVideoFragment.class));
        row.performClick();
        // Counts the players not yet released before the surface arrives. Afterwards the count
        // must be unchanged, so each player that is replaced has been released.
        long live = players.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count();
        SurfaceView surface = row.findViewById(R.id.surface);
        // Robolectric's fake holder never fires callbacks, so they are fired by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(live, players.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count());

        // Pausing releases the playing player, leaving it in END.
        screen.pause();
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
        // the row shows its thumbnail again (the refreshed row may be a new view)
        assertEquals(View.GONE, row(list(screen.get(), SavedVideoFragment.class)).findViewById(R.id.surface).getVisibility());
    }

    @Test
    public void deletingAGridRowBeforeThePlayingOneKeepsItsPlace() throws Exception {
        write(new File(VideoFileUtils.getMp4FilePath("a")), 2048);
        write(new File(VideoFileUtils.getMp4FilePath("b")), 2048);
        SavedMediaActivity activity = open(true);
        activity.findViewById(R.id.swicth_show_type).performClick();
        RecyclerView grid = list(activity, SavedVideoFragment.class);
        row(grid);
        // Plays row 1 and then deletes row 0, so the playing row moves to position 0 and must
        // still answer as the one playing.
        View playing = grid.findViewHolderForAdapterPosition(1).itemView;
        playing.performClick();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_magic_option_delete).performClick();

        playing.performClick(); // a second tap on the playing row stops it
        assertEquals(View.GONE, playing.findViewById(R.id.surface).getVisibility());
    }
}
