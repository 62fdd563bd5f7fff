package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's audio files, under app-specific external storage: AudioRecord/temp for recordings and
 * engine output, AudioRecord/magic for saved voices (&lt;name&gt;.wav).
 */
public class AudioFileUtils {
    // The recorder's format (AudioRecorder): 44.1 kHz, mono, 16-bit PCM.
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    private static File getRootFile() {
        // App-specific external storage; nothing outside this app's files directory is touched.
        File rootFile = new File(ApplicationEx.getInstance().getExternalFilesDir(null), "AudioRecord");
        if (!rootFile.exists()) {
            // Created on first use; the mkdirs result is not checked.
            rootFile.mkdirs();
        }
        return rootFile;
    }

    private static File getDir(String name) {
        File dir = new File(getRootFile(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Raw PCM file the recorder writes into.
     */
    public static File getRecordTempFile(String name) {
        return new File(getDir("temp"), name + ".pcm");
    }

    /**
     * WAV file the voice engine renders into.
     */
    public static String getFmodTempPath(String name) {
        return new File(getDir("temp"), name + ".wav").getAbsolutePath();
    }

    public static File getMagicVoiceFile(String name) {
        // Names with or without the extension map to the same file, so "a" and "a.wav" both give
        // magic/a.wav.
        if (!name.endsWith(".wav")) {
            name = name + ".wav";
        }
        return new File(getDir("magic"), name);
    }

    public static String getMagicVoiceFilePath(String name) {
        return getMagicVoiceFile(name).getAbsolutePath();
    }

    public static boolean isMagicFileExist(String name) {
        return getMagicVoiceFile(name).exists();
    }

    public static List<File> getMagicVoiceFiles() {
        List<File> files = new ArrayList<>();
        File[] list = getDir("magic").listFiles();
        if (list != null) {
            Collections.addAll(files, list);
        }
        // Reverses whatever order listFiles returned; an unreadable directory yields an empty
        // list, never null.
        Collections.reverse(files);
        return files;
    }

    /**
     * The file name without its ".wav" extension.
     */
    public static String getFileNameNoWav(String fileName) {
        // "voice.wav" gives "voice". The match is case-sensitive, so "voice.WAV" comes back
        // unchanged.
        return fileName.endsWith(".wav") ? fileName.substring(0, fileName.length() - 4) : fileName;
    }

    /**
     * Duration in ms, 0 when it can't be read.
     */
    public static int getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds; a parse failure lands in
            // the catch and gives 0.
            return duration != null ? Integer.parseInt(duration) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Released in finally so the native retriever is freed on every path. Its own
                // exception is swallowed so it can't replace the return value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Wraps recorded PCM in a WAV header; deletePcm removes the source afterwards.
     */
    public static boolean makePCMFileToWAVFile(String pcmPath, String wavPath, boolean deletePcm) {
        File pcm = new File(pcmPath);
        if (!pcm.exists()) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(pcm);
            DataOutputStream out = new DataOutputStream(new FileOutputStream(wavPath));
            // The header's size fields are 32-bit, so the PCM must stay under 2^31 bytes for this
            // cast to hold.
            int dataLen = (int) pcm.length();
            // Bytes per second of audio: 44100 * 1 * 16 / 8 = 88200.
            int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
            // 44-byte canonical header. WAV is little-endian and DataOutputStream writes
            // big-endian, hence every reverseBytes.
            out.writeBytes("RIFF");
            // RIFF size is the file length minus 8: 36 header bytes plus data. One second of audio
            // gives 36 + 88200 = 88236.
            out.writeInt(Integer.reverseBytes(36 + dataLen));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk is 16 bytes for PCM; format tag 1 below means uncompressed PCM.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) CHANNELS));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(byteRate));
            // Block align, the bytes per sample frame: 1 * 16 / 8 = 2.
            out.writeShort(Short.reverseBytes((short) (CHANNELS * BITS / 8)));
            out.writeShort(Short.reverseBytes((short) BITS));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLen));
            byte[] buffer = new byte[8192];
            int length;
            // Samples are copied unchanged after the header; they must already be in the format
            // declared above.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The source is deleted only after a successful write, so a failed conversion keeps the
        // PCM.
        if (deletePcm) {
            pcm.delete();
        }
        return true;
    }

    /**
     * Audio files of the device's media store.
     */
    public static List<SongInfo> getMediaInfo(Context context) {
        List<SongInfo> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID}, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // The resolver can return null, for example when the provider is unavailable; the result
        // is then an empty list.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            SongInfo song = new SongInfo();
            // Column indexes follow the projection order above; reordering the projection means
            // changing these too.
            song.setTitle(cursor.getString(0));
            song.setName(cursor.getString(1));
            song.setSinger(cursor.getString(2));
            song.setUrl(cursor.getString(3));
            song.setSize(cursor.getLong(4));
            song.setTime(cursor.getLong(5));
            song.setAlbum_id(cursor.getInt(6));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    /**
     * Path of the album's cover art, null when it has none.
     */
    public static String getAlbumArt(Context context, int albumId) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{String.valueOf(albumId)}, null);
        if (cursor != null) {
            // moveToFirst fails when no album has this id, leaving path null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static void shareFile(Context context, File file) {
        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A content URI through FileProvider. The authority string must equal the one the
            // provider is declared with, or getUriForFile throws.
            uriForFile = FileProvider.getUriForFile(context, "funny.voice.changer.celebrity.alient.lovely.call.recorder.Share_Audio_Record_Files", file);
        } else {
            uriForFile = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app open the content URI without holding its own permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        // saved videos are .mp4, everything else here is a voice
        intent.setType(file.getName().toLowerCase().endsWith(".mp4") ? "video/*" : "audio/*");
        // A missing handler must not crash the caller; the failure is only logged.
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.magic_option_share) + ": " + file.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the file to the media store and makes it the default sound of the given
     * RingtoneManager type. Needs WRITE_SETTINGS.
     */
    public static boolean setAudioRingtone(Context context, File file, int type) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, getFileNameNoWav(file.getName()));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
            // Only the flag matching the requested type is true; the other two are stored as
            // false.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // getContentUriForPath picks the internal or external audio table from the file's
            // path.
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            if (uri == null) {
                return false;
            }
            // Without WRITE_SETTINGS this throws SecurityException, which the catch turns into
            // false.
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String oldPath, String newPath) {
        return VideoFileUtils.copyFile(oldPath, newPath);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void deleteAllTemp() {
        // Only the temp directory's contents go; a non-empty subdirectory would fail to delete.
        File[] list = getDir("temp").listFiles();
        if (list != null) {
            for (File file : list) {
                file.delete();
            }
        }
    }
}
