package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static funny.voice.changer.celebrity.alient.lovely.call.recorder.SavedMediaTest.freshFileProvider;
import static funny.voice.changer.celebrity.alient.lovely.call.recorder.SavedMediaTest.waitFor;
import static funny.voice.changer.celebrity.alient.lovely.call.recorder.SavedMediaTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.PlayActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.Record2Activity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.RecordActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.activity.SavedMediaActivity;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.video.AutoFitTextureView;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.video.PlayView;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.VideoRecordButton;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.VideoFileUtils;

/** Record a video (both recorders), play it with a voice effect, save and share it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a down and an up at x, with y = 1. A tap at x = 1 hits the button's left edge; at
     * width - 1 it hits the right edge.
     */
    private static void tap(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private RecordActivity startCameraRecorder() throws Exception {
        // Permissions are granted before the activity is built, so no permission request
        // interrupts setup().
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front, with the front sensor at 270 degrees.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // High-quality profile for camera 0: 640x480 at 30 fps with 3,000,000 bit/s video, and
        // 44,100 Hz, one-channel audio at 96,000 bit/s.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_HIGH, 2, 2, 3000000, 30, 640, 480, 3, 96000, 44100, 1));
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.camera_show_view);
        // A fake surface has no real lifecycle, so each registered callback is told by hand that
        // the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
        }
        return activity;
    }

    @Test
    public void cameraRecorderRecordsToTempFileAndHandsItToPlayer() throws Exception {
        RecordActivity activity = startCameraRecorder();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        ShadowMediaRecorder shadowRecorder = Shadow.extract(recorder);
        String path = shadowRecorder.getOutputPath();
        // The recorder is already prepared with a temp output path of the form
        // temp/recordTemp/TEMP_*.mp4 under the root.
        assertTrue(path, path.startsWith(VideoFileUtils.getRootFile() + "/temp/recordTemp/TEMP_") && path.endsWith(".mp4"));
        // Registers the output path with a 5000 ms duration so ShadowMediaPlayer accepts it as a
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoRecordButton button = activity.findViewById(R.id.mVideoRecordButton);

        tap(button, 1);
        // Recording starts off the main thread, so the test polls until the recorder reports
        // recording.
        waitFor(() -> shadowRecorder.getState() == ShadowMediaRecorder.STATE_RECORDING);
        // Stopping right after the start is refused with a toast, and recording carries on.
        tap(button, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("video duration is too short", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());

        // After 4 seconds the clip is long enough to stop.
        SystemClock.sleep(4000);
        tap(button, 1);
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "flagRecord"));
        // Once stopped, a tap on the right edge accepts the clip and opens the player with the
        // temp path.
        tap(button, button.getWidth() - 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discardReturnsToPreview() throws Exception {
        RecordActivity activity = startCameraRecorder();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((ShadowMediaRecorder) Shadow.extract(recorder)).getOutputPath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoRecordButton button = activity.findViewById(R.id.mVideoRecordButton);
        tap(button, 1);
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "flagRecord"));
        // 121 seconds of looper time make the recording stop without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "flagRecord"));

        // After the stop, a tap on the left edge discards the clip. The activity stays open and
        // the preview runs again.
        tap(button, 1);

        assertFalse(activity.isFinishing());
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void theRecordButtonRecordsAgainAfterAStop() throws Exception {
        RecordActivity activity = startCameraRecorder();
        for (int i = 0; i < 3; i++) {
            // Even passes start and odd passes stop, so three clicks end in recording: start,
            // stop, start.
            boolean recording = i % 2 == 0;
            activity.findViewById(R.id.record_button).performClick();
            // A stop clears the flag before it releases the recorder, so it is over once the recorder is gone.
            waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "flagRecord") == recording
                    && (recording || ReflectionHelpers.getField(activity, "recorder") == null));
        }
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        assertNotNull(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
    }

    @Test
    public void theFlashButtonLightsTheTorchOfTheBackCamera() throws Exception {
        RecordActivity activity = startCameraRecorder();
        activity.findViewById(R.id.swicth_camera).performClick();
        activity.findViewById(R.id.video_flash_light).performClick();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void camera2RecorderRecordsAndHandsFileToPlayer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        // The camera offers a single output size, 1280x720.
        shadowCharacteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        Record2Activity activity = Robolectric.buildActivity(Record2Activity.class).setup().get();
        AutoFitTextureView texture = activity.findViewById(R.id.texture);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        texture.setSurfaceTexture(surfaceTexture);
        // The texture listener is called by hand, with a portrait size of 720x1280.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();

        Button video = activity.findViewById(R.id.video);
        video.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While recording, the button reads "stop".
        assertEquals(activity.getString(R.string.stop), video.getText().toString());
        video.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        File recorded = new File(next.getStringExtra("URL"));
        assertTrue(recorded.exists());
        assertTrue(recorded.getName().startsWith("TEMP_"));
        assertTrue(activity.isFinishing());
    }

    /** A player that VideoView would hand to its prepared listener. */
    private static MediaPlayer prepared() throws Exception {
        // A made-up source named "prepared" with a 5000 ms duration, registered so setDataSource
        // accepts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("prepared"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("prepared");
        return player;
    }

    private PlayActivity play(File video) throws Exception {
        Intent intent = new Intent(app, PlayActivity.class).putExtra("URL", video.getPath());
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        PlayView playView = activity.findViewById(R.id.playView);
        // The prepared callback is fired by hand, since no real media is decoded.
        shadowOf(playView).getOnPreparedListener().onPrepared(prepared());
        return activity;
    }

    @Test
    public void playerAppliesEffectToTempCopySharesItSavedAndResets() throws Exception {
        File video = write(new File(VideoFileUtils.getRootFile(), "clip.mp4"), 4096);
        DataSource source = DataSource.toDataSource(video.getPath());
        // An audio track (AAC, 44,100 Hz, mono) is what the effect works on. The silent clip below
        // has no tracks, so it keeps the original.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[3000]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[2000]);
        PlayActivity activity = play(video);
        PlayView playView = activity.findViewById(R.id.playView);
        TextView title = activity.findViewById(R.id.video_title);
        assertEquals(activity.getString(R.string.original), title.getText().toString());

        activity.findViewById(R.id.left).performClick();
        RecyclerView effects = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rvmgvoice);
        // Without a layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        effects.measure(0, 0);
        effects.layout(0, 0, 480, 800);
        effects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gv_icon).performClick();

        // The effect is applied off the main thread; the player switches to a Temp_ copy when it
        // is done.
        waitFor(() -> !shadowOf(playView).getVideoURIString().equals(video.getPath()));
        File changed = new File(shadowOf(playView).getVideoURIString());
        assertTrue(changed.getName(), changed.getName().startsWith("Temp_") && changed.exists() && changed.length() > 0);
        shadowOf(playView).getOnPreparedListener().onPrepared(prepared());
        assertEquals(changed.getName(), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.center).getVisibility());

        // share saves the copy first, with the saving spinner drawn on the dialog's white
        freshFileProvider();
        activity.findViewById(R.id.video_edit_share).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        Canvas canvas = new Canvas();
        saving.findViewById(R.id.loadingProgressBar).draw(canvas);
        // The first drawn arc of the spinner must not be white, or it would vanish on the dialog's
        // background.
        assertNotEquals(Color.WHITE, shadowOf(canvas).getDrawnArc(0).paint.getColor());
        waitFor(() -> !saving.isShowing());
        File saved = new File(shadowOf(playView).getVideoURIString());
        // The saved file is no longer a Temp_ name and keeps the same byte length as the temp
        // copy.
        assertTrue(saved.getName(), !saved.getName().startsWith("Temp_") && saved.length() == changed.length());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The shared URI must point at the saved file, not at the temp copy.
        assertEquals(saved.getName(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getLastPathSegment());

        // The center button resets the player to the original clip.
        activity.findViewById(R.id.center).performClick();
        assertEquals(video.getPath(), shadowOf(playView).getVideoURIString());
    }

    @Test
    public void effectOnVideoWithoutSoundKeepsOriginal() throws Exception {
        File video = write(new File(VideoFileUtils.getRootFile(), "silent.mp4"), 4096);
        PlayActivity activity = play(video);

        activity.findViewById(R.id.left).performClick();
        RecyclerView effects = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rvmgvoice);
        effects.measure(0, 0);
        effects.layout(0, 0, 480, 800);
        effects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gv_icon).performClick();
        Dialog changing = ShadowDialog.getLatestDialog();
        waitFor(() -> !changing.isShowing());

        assertEquals(video.getPath(), shadowOf((PlayView) activity.findViewById(R.id.playView)).getVideoURIString());
    }

    @Test
    public void saveRefusesEmptyNameAndKeepsChosenOne() throws Exception {
        File video = write(new File(VideoFileUtils.getRootFile(), "clip.mp4"), 4096);
        PlayActivity activity = play(video);

        activity.findViewById(R.id.video_edit_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_file_name);
        // A name of only spaces is refused, and the dialog stays open.
        name.setText("  ");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        name.setText("party");
        dialog.findViewById(R.id.btn_ok).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());

        // The saved file keeps the source's 4096 bytes at the path built from the chosen name.
        assertEquals(4096, new File(VideoFileUtils.getMp4FilePath("party")).length());
    }

    @Test
    public void shareAndSavedListLeaveThePlayer() throws Exception {
        File video = write(new File(VideoFileUtils.getMp4FilePath("party")), 4096);
        PlayActivity activity = play(video);

        freshFileProvider();
        activity.findViewById(R.id.video_edit_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", view.getType());

        activity.findViewById(R.id.video_edit_file).performClick();
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedMediaActivity.class.getName(), saved.getComponent().getClassName());
        // The saved list is opened with isFromRecord set to true.
        assertTrue(saved.getBooleanExtra("isFromRecord", false));
    }
}
