/*
 * Opens broadcast.db, which holds a single broadcast table of pushed items, each with an
 * autoincrement id, a content id, a clazz and a time.
 */
package com.elvedex.ycwb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送记录数据库:broadcast表,按id排序
 */
public class BroadcastDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "broadcast.db";
    private static final int VERSION = 1;

    public BroadcastDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE broadcast (id INTEGER PRIMARY KEY AUTOINCREMENT, contentid TEXT,"
                + " clazz TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every row is lost here. This runs only when VERSION is raised above the version already
        // stored on the device.
        db.execSQL("DROP TABLE IF EXISTS broadcast");
        onCreate(db);
    }
}
