package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * File path of a picker/share URI, and plain file copy and delete.
 */
public class UriUtils {

    public static boolean copyFile(File src, File dst) {
        return VideoFileUtils.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // The delete result is ignored, so a missing file passes silently.
            new File(path).delete();
        }
    }

    /**
     * file:// gives its path; content:// of the external-storage and media documents providers
     * or of the media store gives the _data column. Anything else gives null.
     */
    public static String getPathForUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:rest", e.g. "primary:Music/a.mp3" gives the
            // external storage directory + "/Music/a.mp3". Ids without a colon fall through to
            // null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Only the primary volume maps to a path; other volumes give null.
                return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Any type other than video or image is looked up as audio.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // A non-numeric id makes parseLong throw here, outside getDataColumn's catch, so
                // the caller receives the exception.
                return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
            }
            return null;
        }
        return getDataColumn(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri) {
        // The cursor is closed by try-with-resources. A failing query prints its trace and gives
        // null, as does an empty result.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
