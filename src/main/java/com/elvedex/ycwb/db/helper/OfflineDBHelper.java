/*
 * Stores a data string per url in the offline table through one shared instance, built on the
 * application context. Records get timestamps on the way in: insert sets the creation time and
 * update sets the update time, each to the current millisecond. find, update and delete all key
 * rows by url, and saveOffline2DB combines find with either insert or update. The nested
 * OfflineDatabaseBuilder maps rows to Offline objects and back for all of these methods.
 */
package com.elvedex.ycwb.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.db.DatabaseBuilder;
import com.elvedex.ycwb.db.OfflineDB;
import com.elvedex.ycwb.io.model.Offline;

import java.util.ArrayList;
import java.util.List;

public class OfflineDBHelper implements GenericDBHelper<Offline> {

    public static final int SUCCESS = 1;
    public static final int FAIL = -1;
    public static final int EXIST = 0;

    private static OfflineDBHelper mOfflineDBHelper;
    private OfflineDB mOfflineDB;
    /**
     * The builder has no fields, so every method reuses this one instance.
     */
    private OfflineDatabaseBuilder builder = new OfflineDatabaseBuilder();

    /**
     * Uses the application instance from MaxTApplication rather than a caller's context, so
     * callers need no context argument.
     */
    public static OfflineDBHelper getInstance() {
        if (mOfflineDBHelper == null) {
            mOfflineDBHelper = new OfflineDBHelper(MaxTApplication.getInstance());
        }
        return mOfflineDBHelper;
    }

    private OfflineDBHelper(Context context) {
        mOfflineDB = new OfflineDB(context);
    }

    @Override
    public synchronized boolean insert(Offline info) {
        SQLiteDatabase db = mOfflineDB.getWritableDatabase();
        // The caller's createDate is replaced on the object itself with the current time;
        // updateDate is stored as the caller left it.
        info.createDate = System.currentTimeMillis();
        ContentValues values = builder.deconstruct(info);
        long rowID = 0;
        db.beginTransaction();
        try {
            rowID = db.insert("offline", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        // SQLiteDatabase.insert returns -1 on failure, so any other id means the row was added.
        return rowID != -1;
    }

    @Override
    public synchronized Offline find(String whichUrl) {
        SQLiteDatabase db = mOfflineDB.getReadableDatabase();
        // Urls are matched exactly. With more than one matching row only the first is returned,
        // and null means none matched.
        Cursor cursor = db.query("offline", null, "offline_url= ?", new String[]{whichUrl}, null, null, null);
        Offline offline = null;
        if (cursor.moveToFirst()) {
            offline = builder.build(cursor);
        }
        cursor.close();
        db.close();
        return offline;
    }

    @Override
    public synchronized List<Offline> findAll() {
        SQLiteDatabase db = mOfflineDB.getReadableDatabase();
        Cursor cursor = db.query("offline", null, null, null, null, null, "_id DESC");
        List<Offline> offlines = new ArrayList<>();
        while (cursor.moveToNext()) {
            Offline offline = builder.build(cursor);
            offlines.add(offline);
        }
        cursor.close();
        db.close();
        return offlines;
    }

    @Override
    public synchronized boolean update(Offline info) {
        SQLiteDatabase db = mOfflineDB.getWritableDatabase();
        // Only updateDate is stamped; createDate is written as given, which is why saveOffline2DB
        // copies the stored value first.
        info.updateDate = System.currentTimeMillis();
        ContentValues values = builder.deconstruct(info);
        int number = 0;
        db.beginTransaction();
        try {
            // All four columns are rewritten on the row whose offline_url equals info.url, so the
            // url itself never changes here. true means at least one row matched.
            number = db.update("offline", values, "offline_url = ?", new String[]{info.url});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return number >= 1;
    }

    @Override
    public synchronized boolean delete(String whichUrl) {
        SQLiteDatabase db = mOfflineDB.getWritableDatabase();
        int number = 0;
        db.beginTransaction();
        try {
            number = db.delete("offline", "offline_url= ?", new String[]{whichUrl});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close();
        return number >= 1;
    }

    /**
     * Upsert by url. It inserts when the url is absent, and otherwise keeps the stored creation
     * time and rewrites the rest. find and the write run under the same lock, so concurrent calls
     * of this method cannot both insert the same url. Every method takes this lock, because each
     * closes the one database handle the open helper shares.
     */
    public synchronized void saveOffline2DB(Offline offline) {
        Offline info = find(offline.url);
        if (info == null) {
            insert(offline);
        } else {
            // Without this copy, update would overwrite the stored creation time with whatever the
            // new object holds.
            offline.createDate = info.createDate;
            update(offline);
        }
    }

    /**
     * 构建离线数据
     */
    class OfflineDatabaseBuilder extends DatabaseBuilder<Offline> {
        @Override
        public Offline build(Cursor cursor) {
            int id = cursor.getColumnIndex("_id");
            int url = cursor.getColumnIndex("offline_url");
            int data = cursor.getColumnIndex("offline_data");
            int createDate = cursor.getColumnIndex("offline_create_date");
            int updateDate = cursor.getColumnIndex("offline_update_date");
            Offline info = new Offline();
            // _id is read as an int, and deconstruct never writes it, so an update cannot change a
            // row's id.
            info.id = cursor.getInt(id);
            info.url = cursor.getString(url);
            info.data = cursor.getString(data);
            info.createDate = cursor.getLong(createDate);
            info.updateDate = cursor.getLong(updateDate);
            return info;
        }

        @Override
        public ContentValues deconstruct(Offline info) {
            ContentValues values = new ContentValues();
            values.put("offline_url", info.url);
            values.put("offline_data", info.data);
            values.put("offline_create_date", info.createDate);
            values.put("offline_update_date", info.updateDate);
            return values;
        }
    }
}
