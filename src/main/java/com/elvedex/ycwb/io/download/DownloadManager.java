/*
 * Client side of the download pipeline. enqueue turns a Request into a pending row in
 * DownloadProvider, whose change notification wakes DownloadService. querySimpleDownloadInfoById
 * reads a row back by the id that enqueue returned. The destination is computed once per enqueue,
 * so the row's path, local URI and title all come from the same File.
 */
package com.elvedex.ycwb.io.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.elvedex.ycwb.debug.L;

import java.io.File;

/**
 * The app's own download manager: enqueue writes a pending row into DownloadProvider and
 * DownloadService downloads it. Statuses are those of android.app.DownloadManager.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * Sent by DownloadService when a row ends, successful or not, with the row id as a long under
     * EXTRA_DOWNLOAD_ID.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.elvedex.ycwb.intent.action.DOWNLOAD_COMPLETE";
    /**
     * Sent when a download's notification is tapped.
     */
    public static final String ACTION_NOTIFICATION_CLICKED = "com.elvedex.ycwb.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

    private final ContentResolver mResolver;
    /**
     * Stored in each row. DownloadService sends its broadcasts to this package, or to its own
     * package when the value is empty.
     */
    private final String mPackageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /** Inserts a pending row and returns its id (-1 if the provider refused it). */
    public long enqueue(Request request) {
        File file = request.destination();
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_URI, request.mUri.toString());
        values.put(DownloadProvider.COLUMN_DATA, file.getAbsolutePath());
        values.put(DownloadProvider.COLUMN_LOCAL_URI, Uri.fromFile(file).toString());
        values.put(DownloadProvider.COLUMN_TITLE, file.getName());
        values.put(DownloadProvider.COLUMN_DESCRIPTION, request.mDescription);
        values.put(DownloadProvider.COLUMN_STATUS, android.app.DownloadManager.STATUS_PENDING);
        values.put(DownloadProvider.COLUMN_LAST_MODIFIED, System.currentTimeMillis());
        values.put(DownloadProvider.COLUMN_PACKAGE, mPackageName);
        Uri row = mResolver.insert(DownloadProvider.CONTENT_URI, values);
        // The provider returns null when the insert fails. Otherwise the id is the last path
        // segment, e.g. .../downloads/12 gives 12.
        long id = row == null ? -1 : ContentUris.parseId(row);
        L.d(TAG, "enqueue " + request.mUri + " -> " + file + ", id " + id);
        return id;
    }

    /** The row with this id, or null when there is none. */
    public SimpleDownloadInfo querySimpleDownloadInfoById(long id) {
        // Queries the provider's single-row URI. try-with-resources skips close when the cursor is
        // null, and the method then returns null.
        try (Cursor c = mResolver.query(ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, id),
                null, null, null, null)) {
            return c != null && c.moveToFirst() ? new SimpleDownloadInfo(c) : null;
        }
    }

    public static class Request {
        private final Uri mUri;
        /**
         * Used when setDestinationInExternalPublicDir is never called; subPath is then null, so
         * the file takes its name from the URL.
         */
        private File mDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        private String mSubPath;
        private String mDescription;

        public Request(Uri uri) {
            mUri = uri;
        }

        /**
         * dirType is an absolute folder or an Environment.DIRECTORY_* type. When subPath names no
         * file ("/", "" or ending in '/'), the URL's last path segment does. DownloadService makes
         * the folders.
         */
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // A leading '/' marks an absolute folder; any other value is passed on as a directory
            // type.
            mDir = dirType != null && dirType.startsWith("/") ? new File(dirType)
                    : Environment.getExternalStoragePublicDirectory(dirType);
            mSubPath = subPath;
            return this;
        }

        public Request setDescription(String description) {
            mDescription = description;
            return this;
        }

        File destination() {
            String sub = mSubPath == null ? "" : mSubPath;
            // Example: subPath "apps/" with a URL ending in /files/b.apk gives apps/b.apk. A URL
            // with no path segment gives download- followed by the current time in milliseconds.
            if (sub.length() == 0 || sub.endsWith("/")) {
                String name = mUri.getLastPathSegment();
                sub += TextUtils.isEmpty(name) ? "download-" + System.currentTimeMillis() : name;
            }
            return new File(mDir, sub);
        }
    }
}
