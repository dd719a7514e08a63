/*
 * Stores download rows in one SQLite table and exposes them as a ContentProvider for
 * DownloadManager and DownloadService. For a URI with an id segment, where and args put an _id=?
 * condition in front of the caller's selection. This lets every operation target one row or the
 * whole table with the same code. Inserts, and updates or deletes that touch at least one row,
 * notify the URI that was used, and that notification wakes the service's observer.
 */
package com.elvedex.ycwb.io.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The download rows: SQLite table "downloads", content://com.elvedex.ycwb.downloads/downloads for
 * all rows and .../downloads/<id> for one. Every change notifies its URI; DownloadService watches.
 */
public class DownloadProvider extends ContentProvider {

    public static final String AUTHORITY = "com.elvedex.ycwb.downloads";
    public static final String TABLE = "downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    // the eleven columns SimpleDownloadInfo reads, then the service's own two:
    // the destination path and the package the completion broadcast goes to
    public static final String COLUMN_ID = "_id", COLUMN_URI = "uri", COLUMN_LOCAL_URI = "local_uri",
            COLUMN_TITLE = "title", COLUMN_STATUS = "status", COLUMN_REASON = "reason",
            COLUMN_TOTAL_SIZE = "total_size", COLUMN_BYTES_SO_FAR = "bytes_so_far",
            COLUMN_MEDIA_TYPE = "media_type", COLUMN_LAST_MODIFIED = "last_modified_timestamp",
            COLUMN_DESCRIPTION = "description", COLUMN_DATA = "_data", COLUMN_PACKAGE = "notificationpackage";

    /**
     * Created in onCreate. The database itself opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // total_size defaults to -1 (unknown) and bytes_so_far to 0, so a newly enqueued
                // row reads as not started, with unknown length.
                db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
                        + " local_uri TEXT, title TEXT, description TEXT, status INTEGER, reason INTEGER DEFAULT 0,"
                        + " total_size INTEGER DEFAULT -1, bytes_so_far INTEGER DEFAULT 0, media_type TEXT,"
                        + " last_modified_timestamp INTEGER, _data TEXT, notificationpackage TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return isRow(uri) ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        // Lets observers of the returned cursor hear the notifyChange calls that changed makes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri argument is not used, so every insert goes into the table. SQLiteDatabase.insert
        // returns -1 on failure, which becomes a null Uri.
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(CONTENT_URI, id);
        changed(row, 1);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changed(uri, mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                args(uri, selectionArgs)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return changed(uri, mHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
                args(uri, selectionArgs)));
    }

    /** Notifies uri when count rows changed; returns count. */
    private int changed(Uri uri, int count) {
        // A write that matched no rows sends no notification and so does not wake the service.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** .../downloads/<id>: the id is the first selection parameter. */
    private static boolean isRow(Uri uri) {
        // The path segments of .../downloads/7 are [downloads, 7], so any second segment counts as
        // a row id.
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        // Example: row 7 with selection status=? gives _id=? AND (status=?). The parentheses stop
        // an OR in the caller's selection from escaping the id test.
        return !isRow(uri) ? selection
                : COLUMN_ID + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        // The id comes first to match the _id=? that where puts first, and the caller's arguments
        // follow in order, e.g. ["7", "200"].
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }
}
