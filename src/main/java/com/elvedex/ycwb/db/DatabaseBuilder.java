/*
 * Two-way mapping per table: build reads the cursor's current row, and deconstruct produces the
 * column values.
 */
package com.elvedex.ycwb.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {

    /**
     * 构建
     */
    public abstract T build(Cursor cursor);

    /**
     * 解体
     */
    public abstract ContentValues deconstruct(T info);

}
