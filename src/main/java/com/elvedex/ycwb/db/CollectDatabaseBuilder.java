/*
 * Converts between a collect table row and a Collect. build reads every column by name from the
 * cursor's current row, and deconstruct turns a Collect into ContentValues for CollectDBHelper's
 * insert and update.
 */
package com.elvedex.ycwb.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elvedex.ycwb.io.model.Collect;

public class CollectDatabaseBuilder extends DatabaseBuilder<Collect> {

    @Override
    public Collect build(Cursor cursor) {
        // Indexes are looked up by column name, so the query's column order does not matter.
        int id = cursor.getColumnIndex("_id");
        int title = cursor.getColumnIndex("title");
        int time = cursor.getColumnIndex("time");
        int url = cursor.getColumnIndex("url");
        int type = cursor.getColumnIndex("type");
        int source = cursor.getColumnIndex("source");
        Collect info = new Collect();
        info.id = cursor.getString(id);
        info.title = cursor.getString(title);
        info.time = cursor.getLong(time);
        info.url = cursor.getString(url);
        info.type = cursor.getString(type);
        info.source = cursor.getString(source);
        info.suptype = cursor.getString(cursor.getColumnIndex("suptype"));
        info.clickCount = cursor.getInt(cursor.getColumnIndex("clickCount"));
        info.commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
        return info;
    }

    @Override
    public ContentValues deconstruct(Collect info) {
        // _id is left out, so an insert never sets a row id and an update never changes it;
        // CollectDBHelper.update finds the row by id in its where clause instead.
        ContentValues values = new ContentValues();
        values.put("title", info.title);
        values.put("time", info.time);
        values.put("url", info.url);
        values.put("type", info.type);
        values.put("source", info.source);
        values.put("suptype", info.suptype);
        values.put("clickCount", info.clickCount);
        values.put("commentCount", info.commentCount);
        return values;
    }
}
