package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.SavedMediaTest;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment.AudioRecordFragment;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.AudioPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import unnamed.AudioFileUtils;
import unnamed.ConfirmDialog;
import unnamed.EditFileNameDialog;
import unnamed.FmodAudioPlayer;
import unnamed.GenderChoiceDialog;
import unnamed.MagicVoiceManager;
import unnamed.RatingDialog;
import unnamed.TimeUtils;
import unnamed.VoiceEffectItem;

/** Record, play with an effect, save, result screen; gender choice. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    static Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A preset gender keeps the gender dialog from opening on the effect grid.
        // genderChoiceChangesThePitchGivenToTheEngine clears it to get the dialog.
        ApplicationEx.getInstance().getGenderPreference().edit().putInt("com.voicechanger.gender", 1).commit();
        // This also runs here because OpenMediaTest calls only setUp and never this class's
        // @After.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps an authority's roots for the whole JVM, but each test has its own files folder. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so setAccessible comes first and get(null) reads it
        // without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper, 0.1 s of its clock a step, until the condition holds; workers post their results to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 steps of 100 ms give up to 50 s of looper clock before the test fails. With the 10
        // ms sleeps that is about 5 s of real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            // The real sleep lets worker threads run; advancing the looper clock alone does not.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A WAV of the recorder's format (44.1 kHz mono 16-bit), made by the app's own converter. */
    static File wav(File dir, String name, int ms) throws Exception {
        File pcm = new File(dir, name + ".pcm");
        // 44100 samples a second at 2 bytes each is 88200 bytes a second, or 88.2 a millisecond.
        // Multiplying before dividing keeps this exact: 10000 ms gives 882000 bytes. ms * 882
        // stays within int up to about 2.43 million ms.
        java.nio.file.Files.write(pcm.toPath(), new byte[ms * 882 / 10]);
        File wav = new File(dir, name + ".wav");
        // The PCM is all zero bytes, so the WAV holds silence of the given length.
        assertTrue(AudioFileUtils.makePCMFileToWAVFile(pcm.getPath(), wav.getPath(), true));
        return wav;
    }

    /** Playback ran to its end: the screen then shows the length the engine reported. */
    static void played(Activity screen, long ms) throws InterruptedException {
        TextView remaining = screen.findViewById(R.id.lasttime);
        // The remaining-time label carries a leading minus.
        String expected = "-" + TimeUtils.stringForTime(ms);
        waitFor(() -> expected.contentEquals(remaining.getText()));
    }

    /**
     * Each call removes the intent it returns, so the next call sees the following one or null.
     */
    static Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Effect grid: taps the effect at the position, returns the screen it opened. */
    static RecordAndChangeActivity pickEffect(Intent selectIntent, int position) throws Exception {
        MagicSelectActivity select = Robolectric.buildActivity(MagicSelectActivity.class, selectIntent).setup().get();
        RecyclerView grid = select.findViewById(R.id.rv_magic_voice);
        // Rows are bound only after layout on the looper, so the test waits for the holder before
        // tapping.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gv_icon).performClick();
        Intent next = nextStarted();
        assertEquals(RecordAndChangeActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the intent that was started, so its extras reach the effect
        // screen.
        return Robolectric.buildActivity(RecordAndChangeActivity.class, next).setup().get();
    }

    /** Save button, name dialog, then the result screen the app opens. */
    static Intent saveAs(BaseFmodActivity screen, int okButton, String name) throws Exception {
        screen.findViewById(okButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditFileNameDialog && ShadowDialog.getLatestDialog().isShowing());
        EditFileNameDialog dialog = (EditFileNameDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_file_name);
        // Spaces only: a blank name must keep the dialog open and show the name tip.
        edit.setText("  ");
        dialog.findViewById(R.id.btn_ok).performClick();
        // Runs the work the click posted, so the toast exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an empty name is refused", dialog.isShowing());
        assertEquals(app.getString(R.string.save_magic_voice_name_tip), ShadowToast.getTextOfLatestToast());
        edit.setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent[] result = new Intent[1];
        // The result screen starts only once saving completes, so the test polls until it appears.
        waitFor(() -> (result[0] = nextStarted()) != null);
        assertEquals(SaveResultActivity.class.getName(), result[0].getComponent().getClassName());
        return result[0];
    }

    /** The microphone Robolectric's AudioRecord reads: a square-wave tone. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Bytes come in runs of 50, first 40 and then -40, a period of 100 bytes counted
                // from the start of each read.
                for (int i = 0; i < size; i++) buffer[offset + i] = (byte) ((i / 50) % 2 == 0 ? 40 : -40);
                try {
                    // About 5 ms per read keeps the recorder at a near real-time pace instead of
                    // spinning.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Every read returns the full size, so reads never fall short or end.
                return size;
            }
        });
    }

    @Test
    public void recordsThenPlaysWithTheChosenEffect() throws Exception {
        microphone();
        RecordAndChangeActivity screen = pickEffect(new Intent(), 2);
        VoiceEffectItem effect = MagicVoiceManager.INSTANCE.getFmodMagicInfo(true).get(2);

        screen.findViewById(R.id.layout_record).performClick();
        int[] ticks = {0};
        waitFor(() -> ++ticks[0] > 150); // 1.5 s of real time: the recorder's own timer counts it
        screen.findViewById(R.id.layout_record).performClick();

        // Exactly one WAV must be in the recorder's temp folder after the stop.
        File[] recorded = new File(app.getExternalFilesDir(null), "AudioRecord/temp").listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(1, recorded.length);
        // The file is a 44-byte header, then 88200 bytes a second. For example, 132344 bytes give
        // 132300 * 1000 / 88200 = 1500 ms.
        long ms = (recorded[0].length() - 44) * 1000 / 88200;
        // 1200 ms leaves 300 ms of slack under the 1.5 s recorded.
        assertTrue(ms > 1200);
        played(screen, ms);
        // The player must get the effect's parameter parsed as an int.
        assertEquals(Integer.parseInt(effect.getM_param()), screen.getAudioPlayer().getMFmodVoiceParam());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void theEffectGridTakesTheSavedPathOfANewIntent() throws Exception {
        ActivityController<MagicSelectActivity> select = Robolectric.buildActivity(MagicSelectActivity.class,
                new Intent().putExtra("saved_path", "old.wav")).setup();
        // The new intent's path must replace the first one before any tap.
        select.newIntent(new Intent().putExtra("saved_path", "new.wav"));
        RecyclerView grid = select.get().findViewById(R.id.rv_magic_voice);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gv_icon).performClick();
        assertEquals("new.wav", nextStarted().getStringExtra("saved_path"));
    }

    @Test
    public void savesUnderANameAndTheResultScreenPlaysSharesAndDeletes() throws Exception {
        File input = wav(app.getExternalCacheDir(), "input", 10000);
        RecordAndChangeActivity screen = pickEffect(new Intent().putExtra("saved_path", input.getPath()), 3);
        played(screen, 10000);
        int effectId = MagicVoiceManager.INSTANCE.getFmodMagicInfo(true).get(3).getId();

        Intent result = saveAs(screen, R.id.btn_ok, "my voice");
        File saved = AudioFileUtils.getMagicVoiceFile("my voice");
        assertTrue(saved.exists());
        assertEquals(saved.getPath(), result.getStringExtra("saved_path"));
        // The saved name maps to the effect id in the file preferences.
        assertEquals(effectId, ApplicationEx.getInstance().getFilePreference().getInt("my voice", -1));

        SaveResultActivity resultScreen = Robolectric.buildActivity(SaveResultActivity.class, result).setup().get();
        // Robolectric's MediaPlayer prepares only sources given media info; this one is 10000 ms
        // long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the player the result screen creates, for the checks below.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        resultScreen.findViewById(R.id.audio_view).findViewById(R.id.iv_play).performClick();
        // Either STARTED or already PLAYBACK_COMPLETED is accepted, since waitFor's looper steps
        // may run playback to its end.
        waitFor(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED || player[0].getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        assertEquals(DataSource.toDataSource(saved.getPath()), player[0].getDataSource());

        SavedMediaTest.freshFileProvider();
        resultScreen.findViewById(R.id.btn_share).performClick();
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared URI must point at the saved file by its name.
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("my voice.wav"));

        resultScreen.findViewById(R.id.btn_delete).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_agree).performClick();
        // Deleted on a worker; the name's entry goes on the UI thread after it.
        waitFor(() -> !saved.exists() && !ApplicationEx.getInstance().getFilePreference().contains("my voice"));
    }

    @Test
    public void aNameInUseAsksBeforeOverwriting() throws Exception {
        File input = wav(app.getExternalCacheDir(), "input", 10000);
        // A file already stored as "taken" puts that name in use.
        assertTrue(AudioFileUtils.copyFile(input.getPath(), AudioFileUtils.getMagicVoiceFilePath("taken")));
        RecordAndChangeActivity screen = pickEffect(new Intent().putExtra("saved_path", input.getPath()), 1);
        played(screen, 10000);
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditFileNameDialog);
        EditFileNameDialog dialog = (EditFileNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_file_name)).setText("taken");
        dialog.findViewById(R.id.btn_ok).performClick();
        // This is checked right after the click, with no looper run: the confirmation shows at
        // once and nothing is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(null, nextStarted());
    }

    @Test
    public void backOnTheResultScreenClosesTheEarlierOne() throws Exception {
        Activity first = Robolectric.buildActivity(SaveResultActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(SaveResultActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // back waits for the animations
        second.onBackPressed();
        // Back on the second screen closes the earlier result screen and opens the main screen.
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePlayerPlaysAgainAfterItsEndAndReportsAFailedSaveOnce() throws Exception {
        FmodAudioPlayer player = new FmodAudioPlayer();
        // A 1 s file, so playback ends within a few steps.
        assertTrue(player.initVoice(wav(app.getExternalCacheDir(), "input", 1000).getPath()));
        player.playAudio();
        waitFor(() -> !player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the position poll sees the end
        // Once playback has ended, play must start again rather than stay stopped.
        player.playAudio();
        assertTrue(player.isPlaying());

        File notAudio = new File(app.getExternalCacheDir(), "notes.wav");
        java.nio.file.Files.write(notAudio.toPath(), "not audio".getBytes());
        int[] failed = {0};
        // The file is not audio, so saving fails and the failure callback counts.
        player.saveFmodVoice(notAudio.getPath(), "bad", "0", null, path -> Unit.INSTANCE, () -> {
            failed[0]++;
            return Unit.INSTANCE;
        });
        waitFor(() -> failed[0] > 0);
        // Extra real time and a looper run after the first failure would catch a second report.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed[0]);
    }

    @Test
    public void theRatingDialogKeepsOkOffUntilAStarIsChosen() {
        RatingDialog dialog = new RatingDialog(Robolectric.buildActivity(SaveResultActivity.class).setup().get());
        dialog.show();
        View ok = dialog.findViewById(R.id.ok_button);
        // OK starts disabled, and a rating of 3 turns it on.
        assertFalse(ok.isEnabled());
        ((RatingBar) dialog.findViewById(R.id.rb_stars)).setRating(3);
        assertTrue(ok.isEnabled());
    }

    @Test
    public void aNewIntentOnTheResultScreenTakesItsPath() {
        ActivityController<SaveResultActivity> result = Robolectric.buildActivity(SaveResultActivity.class).setup();
        // With no saved_path the delete button is hidden.
        assertEquals(View.GONE, result.get().findViewById(R.id.btn_delete).getVisibility());
        // A path given by a new intent makes delete visible.
        result.newIntent(new Intent().putExtra("saved_path", app.getExternalCacheDir() + "/new.wav"));
        assertEquals(View.VISIBLE, result.get().findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void genderChoiceChangesThePitchGivenToTheEngine() throws Exception {
        ApplicationEx.getInstance().getGenderPreference().edit().clear().commit();
        Robolectric.buildActivity(MagicSelectActivity.class).setup();
        GenderChoiceDialog dialog = (GenderChoiceDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.girl).performClick();
        dialog.findViewById(R.id.ok).performClick();
        int gender = ApplicationEx.getInstance().getGenderPreference().getInt("com.voicechanger.gender", -1);
        assertEquals(FmodAudioPlayer.genderOptions.getGENDER_OPTION_GIRL(), gender);
        FmodAudioPlayer player = new FmodAudioPlayer();
        // A delta of 0 requires exactly -0.4 for the girl option.
        assertEquals(-0.4f, player.getpitchextra(gender), 0);
        assertNotEquals(player.getpitchextra(gender), player.getpitchextra(FmodAudioPlayer.genderOptions.getGENDER_OPTION_GENTMEN()), 0);
    }

    @Test
    public void theResultPlayerReleasesEachPlayerItReplaces() throws Exception {
        File saved = wav(app.getExternalCacheDir(), "kept", 10000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        SaveResultActivity screen = Robolectric.buildActivity(SaveResultActivity.class,
                new Intent(app, SaveResultActivity.class).putExtra("saved_path", saved.getPath())).setup().get();
        AudioPlayView view = screen.findViewById(R.id.audio_view);
        View play = view.findViewById(R.id.iv_play);
        for (int i = 0; i < 2; i++) { // the second tap of each pair stops, the next one plays anew
            if (i > 0) play.performClick();
            play.performClick();
            // The test waits on the newest player because each fresh play creates one.
            waitFor(() -> players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        }
        // After the path is replaced, every player but the last must be in END, that is, released.
        view.setSavedVoicePath(saved.getPath());
        for (ShadowMediaPlayer player : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void leavingTheRecordPageEndsItsRecording() throws Exception {
        microphone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioRecordFragment page = new AudioRecordFragment();
        // The page is added straight to the content view, so removing it is the only way it
        // leaves.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Starts recording as if the permission had just been granted.
        page.onRecordPermissionGranted();
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        int[] ticks = {0};
        waitFor(() -> ++ticks[0] > 30); // the recorder's timer reports every 0.1 s
        // The audio mode must be back to normal once the page is gone.
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());
    }
}
