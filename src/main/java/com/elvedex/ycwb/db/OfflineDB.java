/*
 * Opens offline.db, which holds one offline table mapping an offline_url to its stored data text
 * and its create and update times.
 */
package com.elvedex.ycwb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 离线数据库:offline表,按url保存序列化后的数据
 */
public class OfflineDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "offline.db";
    private static final int VERSION = 1;

    public OfflineDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE offline (_id INTEGER PRIMARY KEY AUTOINCREMENT, offline_url TEXT,"
                + " offline_data TEXT, offline_create_date INTEGER, offline_update_date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising VERSION drops all stored offline data before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS offline");
        onCreate(db);
    }
}
