/*
 * Runs the downloads that DownloadManager enqueues. Every start command, and any change under the
 * provider's URI, submits scan to a one-thread executor; scan takes a snapshot of pending and
 * running rows and downloads each in turn. download marks a row running, streams the HTTP body to
 * the row's file while writing progress back, records the final status and reason, updates the
 * notification and sends the completion broadcast. download's own updates also trigger the
 * observer, so a follow-up scan is usually queued while one runs, and that scan picks up rows
 * enqueued in the meantime.
 */
package com.elvedex.ycwb.io.download;

import static android.app.DownloadManager.ERROR_HTTP_DATA_ERROR;
import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.elvedex.ycwb.Manifest;
import com.elvedex.ycwb.debug.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Watches DownloadProvider and downloads the pending rows one at a time on its own worker thread,
 * then broadcasts DOWNLOAD_COMPLETE with the row id, after success and after failure alike. Each
 * row has a notification while and after it runs.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /**
     * Each progress write notifies the row URI; keeping writes at least 500 ms apart limits them
     * to about two a second.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /** One worker; at most one scan waits behind the running one, so a burst of changes queues one scan. */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
    /** No handler: onChange runs on the notifying thread and only queues a scan. */
    private final ContentObserver mObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mExecutor.execute(DownloadService.this::scan);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true also delivers changes to single-row URIs such as .../downloads/7, which is
        // where update notifies.
        getContentResolver().registerContentObserver(DownloadProvider.CONTENT_URI, true, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mExecutor.execute(this::scan);
        // If the process is killed, the system restarts the service, and the scan from that start
        // resumes rows left in the running state.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        // Interrupts the worker and drops any queued scan. scan checks isShutdown between rows, so
        // no further download starts.
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** On the worker, so no download runs now: rows marked running were left by a killed process. */
    private void scan() {
        List<String[]> rows = new ArrayList<String[]>();
        // The four columns are copied out and the cursor is closed before any download, so no
        // cursor stays open during network work.
        try (Cursor c = getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] {
                DownloadProvider.COLUMN_ID, DownloadProvider.COLUMN_URI, DownloadProvider.COLUMN_DATA,
                DownloadProvider.COLUMN_PACKAGE}, DownloadProvider.COLUMN_STATUS + " IN (?,?)",
                new String[] {String.valueOf(STATUS_PENDING), String.valueOf(STATUS_RUNNING)}, null)) {
            while (c != null && c.moveToNext()) {
                rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            }
        }
        for (int i = 0; i < rows.size() && !mExecutor.isShutdown(); i++) {
            String[] r = rows.get(i);
            download(Long.parseLong(r[0]), r[1], new File(r[2]), r[3]);
        }
    }

    private void download(long id, String url, File file, String pkg) {
        Uri row = ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, STATUS_RUNNING);
        // Running is written first, so if the process is killed mid-download the next scan finds
        // the row and starts it over, truncating the file.
        update(row, values);
        L.d(TAG, "download " + row + ": " + url + " -> " + file);
        notify(id, file.getName(), "正在下载", pkg);

        // These defaults stand unless the body is fully read. Any exception, such as a timeout or
        // a malformed URL, ends in failed with ERROR_HTTP_DATA_ERROR.
        int status = STATUS_FAILED, reason = ERROR_HTTP_DATA_ERROR;
        long current = 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A real HTTP status becomes the reason, e.g. 404. getResponseCode gives -1 for a
                // response that is not valid HTTP, and that case keeps the generic error.
                reason = code > 0 ? code : ERROR_HTTP_DATA_ERROR;
                throw new IOException("HTTP " + code);
            }
            values.clear();
            // getContentLength is -1 when the length is unknown, which is also the column's
            // default.
            values.put(DownloadProvider.COLUMN_TOTAL_SIZE, (long) conn.getContentLength());
            values.put(DownloadProvider.COLUMN_MEDIA_TYPE, mediaType(conn.getContentType(), file.getName()));
            update(row, values);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file); InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                long lastUpdate = System.currentTimeMillis();
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                    current += n;
                    // Example: if reads arrive every 100 ms, bytes_so_far is written about every
                    // fifth read. The final update covers the last partial interval.
                    if (System.currentTimeMillis() - lastUpdate >= PROGRESS_INTERVAL_MS) {
                        lastUpdate = System.currentTimeMillis();
                        values.clear();
                        values.put(DownloadProvider.COLUMN_BYTES_SO_FAR, current);
                        update(row, values);
                    }
                }
            } catch (IOException e) {
                file.delete(); // no partial file stays
                throw e;
            }
            status = STATUS_SUCCESSFUL;
            reason = 0;
        } catch (Exception e) {
            L.w(TAG, "download " + row + " failed: " + e);
        }
        values.clear();
        values.put(DownloadProvider.COLUMN_STATUS, status);
        values.put(DownloadProvider.COLUMN_REASON, reason);
        values.put(DownloadProvider.COLUMN_BYTES_SO_FAR, current);
        if (status == STATUS_SUCCESSFUL) {
            // On success the counted bytes replace the header length, so a -1 from an unknown
            // length becomes the real size.
            values.put(DownloadProvider.COLUMN_TOTAL_SIZE, current);
        }
        update(row, values);
        L.d(TAG, "download " + row + " finished, status " + status + ", " + current + " bytes");
        notify(id, file.getName(), status == STATUS_SUCCESSFUL ? "下载完成" : "下载失败", pkg);

        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Sent to the package stored at enqueue, or to this app when none was stored. Receivers
        // must also hold the SEND_DOWNLOAD_COMPLETED_INTENTS permission.
        intent.setPackage(TextUtils.isEmpty(pkg) ? getPackageName() : pkg);
        intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        sendBroadcast(intent, Manifest.permission.SEND_DOWNLOAD_COMPLETED_INTENTS);
    }

    /** The row's notification; a tap broadcasts DOWNLOAD_NOTIFICATION_CLICKED, which opens the download list. */
    private void notify(long id, String title, String text, String pkg) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // Channels exist from API 26 on. Creating a channel that already exists adds no duplicate,
        // so this can run on every notify.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("downloads", "下载", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("downloads");
        }
        Intent click = new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .setPackage(TextUtils.isEmpty(pkg) ? getPackageName() : pkg);
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setContentText(text)
                .setContentIntent(PendingIntent.getBroadcast(this, (int) id, click, PendingIntent.FLAG_IMMUTABLE));
        nm.notify(TAG, (int) id, builder.build());
    }

    private void update(Uri row, ContentValues values) {
        // Every write stamps last_modified_timestamp, and each write that matches the row notifies
        // its URI.
        values.put(DownloadProvider.COLUMN_LAST_MODIFIED, System.currentTimeMillis());
        getContentResolver().update(row, values, null, null);
    }

    /** The response's Content-Type without parameters; when missing or generic, the extension's type. */
    private static String mediaType(String contentType, String fileName) {
        // Example: "text/html; charset=UTF-8" becomes "text/html". A missing type, or
        // application/octet-stream for a.apk, falls back to the type for "apk". null is returned
        // when neither source gives a type.
        String type = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase();
        if (type.length() == 0 || "application/octet-stream".equals(type)) {
            // With no dot, lastIndexOf gives -1, and the whole file name is used as the extension.
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            String byExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            type = byExt != null ? byExt : type;
        }
        return type.length() == 0 ? null : type;
    }
}
