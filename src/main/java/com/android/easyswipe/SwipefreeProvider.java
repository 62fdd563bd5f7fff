package com.android.easyswipe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import unnamed.EasySwipeController;
import unnamed.PreferenceStore;

/**
 * Answers the swipe settings (SettingsUriHolder.URI): one row, the "swipe_toogle" flag.
 */
public class SwipefreeProvider extends ContentProvider {
    public static final String AUTHORITY = "funny.voice.changer.celebrity.alient.lovely.call.recorder.swipefree";
    private static final int SETTINGS = 1;
    private static UriMatcher uriMatcher;

    /**
     * Builds the matcher for AUTHORITY/settings. It must run before the first query; until then
     * query answers null for every URI.
     */
    public static void initUriMatcher() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "settings", SETTINGS);
    }

    @Override
    public boolean onCreate() {
        EasySwipeController.getInstance().setProvider(this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher == null || uriMatcher.match(uri) != SETTINGS) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"swipe_toogle"});
        // The flag is sent as 1 or 0, not as a boolean; an unset preference gives 0.
        cursor.addRow(new Object[]{PreferenceStore.getBoolean("swipe_toogle", false) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The provider is read-only: insert, update and delete change nothing and report null or 0.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
