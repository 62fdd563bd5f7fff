package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import static funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.VoiceTest.nextStarted;
import static funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.VoiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.EditFileNameDialog;
import unnamed.MagicVoiceManager;
import unnamed.TimeUtils;

/** Open an audio file from another app, the picker or the shortcut; the song list; the other record screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {
    @Rule
    public TemporaryFolder shared = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // VoiceTest's setup grants the permissions and presets a gender so the gender dialog stays
        // away. It clears the FileProvider roots and sets the static application that nextStarted
        // reads, so nextStarted would fail without it.
        new VoiceTest().setUp();
    }

    /** One MPEG-1 Layer III frame header (128 kbit/s, 44.1 kHz) and silence: 10 s. */
    private File mp3(String name) throws Exception {
        File file = shared.newFile(name);
        // At 128 kbit/s, 16000 bytes play for one second, so 160000 bytes give the 10 s the tests
        // wait for. Every byte after the three-byte header stays zero.
        byte[] bytes = new byte[160000];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xFB;
        bytes[2] = (byte) 0x90;
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void aWavFromAnotherAppOpensTheEffectGridThenPlaysAndSaves() throws Exception {
        File wav = VoiceTest.wav(shared.getRoot(), "shared", 10000);
        Activity open = Robolectric.buildActivity(OpenMediaFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav))).setup().get();
        assertTrue(open.isFinishing());
        Intent grid = nextStarted();
        assertEquals(MagicSelectActivity.class.getName(), grid.getComponent().getClassName());
        // The expected path is the canonical one, since the temporary folder's own path form may
        // differ from it.
        assertEquals(wav.getCanonicalPath(), grid.getStringExtra("saved_path"));

        // This opens position 4 of the grid; that screen must play all 10 s and then save under a
        // new name.
        RecordAndChangeActivity screen = VoiceTest.pickEffect(grid, 4);
        VoiceTest.played(screen, 10000);
        VoiceTest.saveAs(screen, R.id.btn_ok, "shared voice");
    }

    @Test
    public void tooLargeOrOtherTypesAreRefused() throws Exception {
        File big = shared.newFile("big.wav");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // The size is 8388609 bytes, one byte over 8 MiB. The toast checked below differs from
            // the format error, so this file is told apart by size and not by its zero content.
            file.setLength(8 * 1024 * 1024 + 1);
        }
        Activity open = Robolectric.buildActivity(OpenMediaFileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(big))).setup().get();
        assertTrue(open.isFinishing());
        assertEquals(app.getString(R.string.select_sound_file_error_tip2), ShadowToast.getTextOfLatestToast());

        File text = shared.newFile("notes.txt");
        open = Robolectric.buildActivity(OpenMediaFileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(text))).setup().get();
        assertTrue(open.isFinishing());
        assertEquals(app.getString(R.string.file_format_error), ShadowToast.getTextOfLatestToast());
        // Neither refusal may start another screen.
        assertNull(nextStarted());
    }

    @Test
    public void theShortcutOpensThePickerOnceAndAnMp3PlaysFromIt() throws Exception {
        // Storage starts denied so the shortcut has to ask for it before any picker.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent shortcut = new Intent(Intent.ACTION_VIEW).putExtra("FROM_SHORTCUT", true);
        OpenMediaFileActivity open = Robolectric.buildActivity(OpenMediaFileActivity.class, shortcut).setup().get();
        ShadowActivity shadow = shadowOf(open);
        assertEquals(206, shadow.getNextStartedActivityForResult().requestCode); // the permission request
        assertNull("no picker before storage is granted", shadow.getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted in the shadow before the result is delivered, so a permission check
        // inside the callback sees it. 0 is PackageManager.PERMISSION_GRANTED.
        open.onRequestPermissionsResult(206, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());
        assertNull("one picker only", shadow.getNextStartedActivityForResult());

        File mp3 = mp3("song.mp3");
        // The result answers the same picker intent; the mp3 is the 10 s header-and-silence file.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        Intent grid = nextStarted();
        // The shortcut flag must travel on to the effect grid.
        assertTrue(grid.getBooleanExtra("FROM_SHORTCUT", false));
        VoiceTest.played(VoiceTest.pickEffect(grid, 0), 10000);
    }

    @Test
    public void aViewedFileWithoutStorageAsksNothingMoreAndShortcutBackOpensOneMain() throws Exception {
        // With storage denied, a file handed over by ACTION_VIEW must still open, with no
        // permission request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File wav = VoiceTest.wav(shared.getRoot(), "viewed", 1000);
        assertTrue(Robolectric.buildActivity(OpenMediaFileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav))).setup().get().isFinishing());
        Intent grid = nextStarted();
        assertNull("no storage request from the finished screen", nextStarted());
        assertEquals(MagicSelectActivity.class.getName(), grid.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This intent has no action, only the shortcut flag. Storage is now granted, so the picker
        // starts at once without a request.
        Activity open = Robolectric.buildActivity(OpenMediaFileActivity.class, new Intent().putExtra("FROM_SHORTCUT", true)).setup().get();
        assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
        open.findViewById(R.id.imgReturn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Back must start exactly one MainActivity.
        assertNull("one main screen only", nextStarted());
    }

    @Test
    public void openVideoAsksThePickerForAVideoAndPlaysIt() throws Exception {
        OpenMediaFileActivity open = Robolectric.buildActivity(OpenMediaFileActivity.class,
                new Intent().putExtra("filetype", "video/*")).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(open).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        // Checked so the result delivered below matches the picker's request.
        assertEquals(1002, picker.requestCode);
        // An empty file is enough, since only the PlayActivity launch is checked, not its
        // playback.
        File video = shared.newFile("clip.mp4");
        shadowOf(open).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(PlayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The device's media store (no media provider runs here): keeps what is inserted. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row n of the list has id n. Nothing is ever removed, so ids stay stable within a test.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // the whole table, or one row by its id
            boolean one = !uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            // Any URI outside the audio table gives an empty cursor.
            if (uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (int id = 1; id <= rows.size(); id++) {
                    // For a single-row URI the last path segment is the id; for example, a URI
                    // ending in /2 yields only the second inserted row.
                    if (one && ContentUris.parseId(uri) != id) continue;
                    ContentValues row = rows.get(id - 1);
                    Object[] values = new Object[projection.length];
                    // Columns the row lacks come back as null.
                    for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The new row's id is the list size after adding, which matches the 1-based lookup in
            // query.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each call adds one row and returns a URI ending in its id. The stored duration is 1000
     * whatever the file holds.
     */
    private Uri addSong(String title, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.DURATION, 1000);
        values.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void aMediaStoreAddressSharedOrViewedOpensTheEffectGridWithItsFile() throws Exception {
        // The provider is registered under the media authority so the content resolver reaches it.
        // Each test registers a new instance, so rows start empty.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File mp3 = mp3("shared.mp3");
        Uri song = addSong("Shared", mp3);
        Intent send = new Intent(Intent.ACTION_SEND);
        // The same song URI is passed once as the ClipData of a share and once as the data of a
        // view. Both must resolve to the file's path.
        send.setClipData(ClipData.newRawUri("", song));
        for (Intent intent : new Intent[]{send, new Intent(Intent.ACTION_VIEW, song)}) {
            assertTrue(Robolectric.buildActivity(OpenMediaFileActivity.class, intent).setup().get().isFinishing());
            assertEquals(mp3.getCanonicalPath(), nextStarted().getStringExtra("saved_path"));
        }
    }

    @Test
    public void theSongListListsFiltersAndOpensTheEffectGrid() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // There are two songs, a WAV and an MP3, and their titles differ so the filter can keep
        // exactly one.
        addSong("Morning Birds", VoiceTest.wav(shared.getRoot(), "birds", 10000));
        addSong("Rain", mp3("rain.mp3"));

        SelectMediaFileActivity list = Robolectric.buildActivity(SelectMediaFileActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_select_media);
        // The list loads off the main thread, so the test waits for both rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("BIRD", false);
        // The query is upper case while the title is "Morning Birds", so the filter must ignore
        // case. false means the query is only typed, not submitted.
        assertEquals(1, rows.getAdapter().getItemCount());
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent effects = nextStarted();
        assertEquals(MagicVoiceActivity.class.getName(), effects.getComponent().getClassName());
        MagicVoiceActivity screen = Robolectric.buildActivity(MagicVoiceActivity.class, effects).setup().get();
        VoiceTest.played(screen, 10000);
        VoiceTest.saveAs(screen, R.id.btn_ok, "birds voice");
        // Saving also closes the effect screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEffectGridTakesAViewIntentWithOnlyData() throws Exception {
        File wav = VoiceTest.wav(shared.getRoot(), "view", 10000);
        MagicVoiceActivity screen = Robolectric.buildActivity(MagicVoiceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav))).setup().get();
        // There are no extras; the file comes from the intent's data alone.
        VoiceTest.played(screen, 10000);
    }

    /** Waits until playback has ended and the screen shows the full length. */
    private static void ended(Activity screen, long ms) throws Exception {
        TextView remaining = screen.findViewById(R.id.lasttime);
        TextView button = screen.findViewById(R.id.iv_record);
        // Both must hold at once: the button is back to the play label, and the remaining time
        // shows the full length with a leading minus.
        waitFor(() -> button.getText().equals(screen.getString(R.string.play))
                && ("-" + TimeUtils.stringForTime(ms)).contentEquals(remaining.getText()));
    }

    @Test
    public void theEffectGridPlaysANewRecordingWithTheFirstEffectAndItsLength() throws Exception {
        ActivityController<MagicVoiceActivity> grid = Robolectric.buildActivity(MagicVoiceActivity.class, new Intent()
                .putExtra("CURRENT_AUDIO_RECORD_PATH", VoiceTest.wav(shared.getRoot(), "a", 4000).getPath())).setup();
        ended(grid.get(), 4000);
        RecyclerView effects = grid.get().findViewById(R.id.rv_magic_voice);
        // After an effect tap, a new intent with a 10 s recording must replace the 4 s one, so the
        // shown length changes from 4 s to 10 s.
        effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gv_icon).performClick();
        grid.newIntent(new Intent().putExtra("CURRENT_AUDIO_RECORD_PATH", VoiceTest.wav(shared.getRoot(), "b", 10000).getPath()));
        ended(grid.get(), 10000);
    }

    @Test
    public void aCellsSaveAsksForItsNameOnceStorageIsGranted() throws Exception {
        MagicVoiceActivity screen = Robolectric.buildActivity(MagicVoiceActivity.class, new Intent()
                .putExtra("CURRENT_AUDIO_RECORD_PATH", VoiceTest.wav(shared.getRoot(), "a", 4000).getPath())).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage is denied only after setup, once the grid has loaded, so the save tap has to ask
        // for it.
        shadowOf(app).denyPermissions(storage);
        RecyclerView effects = screen.findViewById(R.id.rv_magic_voice);
        waitFor(() -> effects.findViewHolderForAdapterPosition(2) != null);
        effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_save).performClick();
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        // Both results are 0 (PERMISSION_GRANTED), for read and for write.
        screen.onRequestPermissionsResult(206, storage, new int[]{0, 0});
        // The proposed name is the effect's name followed by an underscore and more.
        String name = MagicVoiceManager.INSTANCE.getMagicVoiceName(MagicVoiceManager.INSTANCE.getFmodMagicInfo(true).get(2));
        assertTrue(((EditFileNameDialog) ShadowDialog.getLatestDialog()).getEditTextString().startsWith(name + "_"));
    }

    @Test
    public void theOtherRecordScreenOpensTheEffectGridWithTheRecording() throws Exception {
        // Feeds the square-wave tone so the recording has content.
        VoiceTest.microphone();
        AudioRecordActivity screen = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        screen.findViewById(R.id.layout_record).performClick();
        int[] ticks = {0};
        // 150 steps with 10 ms of real sleep each come to about 1.5 s of real time, as in
        // VoiceTest.
        waitFor(() -> ++ticks[0] > 150);
        screen.findViewById(R.id.layout_record).performClick();
        Intent[] effects = new Intent[1];
        // The grid starts only after the recorder stops, so the test polls until it appears.
        waitFor(() -> (effects[0] = nextStarted()) != null);
        assertEquals(MagicVoiceActivity.class.getName(), effects[0].getComponent().getClassName());
        String path = effects[0].getStringExtra("CURRENT_AUDIO_RECORD_PATH");
        // More than 44 bytes, the size of the WAV header, means samples were written.
        assertTrue(path.endsWith(".wav") && new File(path).length() > 44);
    }
}
