/*
 * Maps one broadcast row to a BroadcastInfo.Broadcast and back by reading and writing its
 * contentid, clazz and time columns. BroadcastDBHelper uses build for each cursor row and
 * deconstruct for inserts.
 */
package com.elvedex.ycwb.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elvedex.ycwb.io.model.BroadcastInfo;

public class BroadcastDatabaseBuilder extends DatabaseBuilder<BroadcastInfo.Broadcast> {

    @Override
    public BroadcastInfo.Broadcast build(Cursor cursor) {
        // Indexes are looked up by column name, so the query's column order does not matter.
        int contentid = cursor.getColumnIndex("contentid");
        int clazz = cursor.getColumnIndex("clazz");
        int time = cursor.getColumnIndex("time");
        BroadcastInfo.Broadcast info = new BroadcastInfo.Broadcast();
        info.contentid = cursor.getString(contentid);
        info.clazz = cursor.getString(clazz);
        info.time = cursor.getLong(time);
        return info;
    }

    @Override
    public ContentValues deconstruct(BroadcastInfo.Broadcast info) {
        ContentValues values = new ContentValues();
        values.put("contentid", info.contentid);
        values.put("clazz", info.clazz);
        values.put("time", info.time);
        return values;
    }
}
