/*
 * Opens collect.db, which holds one collect table with a row per saved item: title, time, url,
 * type, source, suptype, and click and comment counts.
 */
package com.elvedex.ycwb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏数据库:collect表
 */
public class CollectDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "collect.db";
    private static final int VERSION = 1;

    public CollectDB(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key column is named _id, the name CursorAdapter requires.
        db.execSQL("CREATE TABLE collect (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " time INTEGER, url TEXT, type TEXT, source TEXT, suptype TEXT, clickCount INTEGER,"
                + " commentCount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every saved row before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS collect");
        onCreate(db);
    }
}
