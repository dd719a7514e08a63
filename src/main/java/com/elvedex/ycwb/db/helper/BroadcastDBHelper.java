/*
 * Stores and reads broadcast records in a single table through one shared instance, created on the
 * first request. Each call opens the database and uses BroadcastDatabaseBuilder to turn records
 * into ContentValues or cursor rows into records. It closes the database before returning. The
 * methods are synchronized, so these open-and-close cycles run one at a time. Lists come back
 * highest id first, and removal works by a time cutoff.
 */
package com.elvedex.ycwb.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvedex.ycwb.db.BroadcastDB;
import com.elvedex.ycwb.db.BroadcastDatabaseBuilder;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.BroadcastInfo;

import java.util.ArrayList;
import java.util.List;

public class BroadcastDBHelper implements GenericDBHelper<BroadcastInfo.Broadcast> {
    private final String TAG = getClass().getSimpleName();
    private BroadcastDB broadcastDB;
    private static BroadcastDBHelper mBroadcastDBHelper;

    private BroadcastDBHelper(Context context) {
        broadcastDB = new BroadcastDB(context);
    }

    /**
     * The first context passed creates the helper; later calls return that instance and ignore
     * their argument.
     */
    public static BroadcastDBHelper instance(Context context) {
        if (mBroadcastDBHelper == null) {
            mBroadcastDBHelper = new BroadcastDBHelper(context);
        }
        return mBroadcastDBHelper;
    }

    @Override
    public synchronized boolean insert(BroadcastInfo.Broadcast broadcast) {
        SQLiteDatabase database = broadcastDB.getWritableDatabase();
        BroadcastDatabaseBuilder builder = new BroadcastDatabaseBuilder();
        ContentValues values = builder.deconstruct(broadcast);
        long rowID = database.insert("broadcast", null, values);
        database.close();
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so only a
        // positive id counts as stored.
        return rowID >= 1;
    }

    @Override
    public synchronized BroadcastInfo.Broadcast find(String contentId) {
        return null;
    }

    @Override
    public synchronized List<BroadcastInfo.Broadcast> findAll() {
        SQLiteDatabase database = broadcastDB.getReadableDatabase();
        BroadcastDatabaseBuilder builder = new BroadcastDatabaseBuilder();
        Cursor cursor = database.query("broadcast", null, null, null, null, null, "id desc");
        List<BroadcastInfo.Broadcast> broadcasts = new ArrayList<>();
        while (cursor.moveToNext()) {
            BroadcastInfo.Broadcast broadcast = builder.build(cursor);
            broadcasts.add(broadcast);
        }
        L.i(TAG, "findAll -> " + broadcasts.toString());
        cursor.close();
        database.close();
        return broadcasts;
    }

    /**
     * Returns the rows whose time is greater than the given value, highest id first. The value is
     * bound as a query argument, which is why it is passed as a string.
     */
    public synchronized List<BroadcastInfo.Broadcast> findAllToday(String time) {
        SQLiteDatabase database = broadcastDB.getReadableDatabase();
        BroadcastDatabaseBuilder builder = new BroadcastDatabaseBuilder();
        Cursor cursor = database.query("broadcast", null, "time > ?", new String[]{time}, null, null, "id desc");
        List<BroadcastInfo.Broadcast> broadcasts = new ArrayList<>();
        while (cursor.moveToNext()) {
            BroadcastInfo.Broadcast broadcast = builder.build(cursor);
            broadcasts.add(broadcast);
        }
        L.i(TAG, "findAllToday -> " + broadcasts.toString());
        cursor.close();
        database.close();
        return broadcasts;
    }

    @Override
    public synchronized boolean update(BroadcastInfo.Broadcast broadcast) {
        return false;
    }

    @Override
    public synchronized boolean delete(String time) {
        SQLiteDatabase db = broadcastDB.getReadableDatabase();
        int number = db.delete("broadcast", "time<?", new String[]{time});
        db.close();
        return number >= 1;
    }

}
