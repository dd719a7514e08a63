/*
 * Keeps saved items in the collect table behind one shared instance and reports the outcome of
 * each save to the user. insertCollect looks for an existing row with the same title, then
 * inserts. It hands the result to a fixed listener that shows a short toast. insert, update and
 * delete each run in a transaction and close the database afterwards. Lookups, duplicate checks
 * and deletes match on title, while update matches on id.
 */
package com.elvedex.ycwb.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.db.CollectDB;
import com.elvedex.ycwb.db.CollectDatabaseBuilder;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.utils.ToastUtil;
import com.elvedex.ycwb.utils.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class CollectDBHelper implements GenericDBHelper<Collect> {
    public static final int SUCCESS = 1;
    public static final int FAIL = -1;
    public static final int EXIST = 0;
    private static CollectDBHelper mCollectDBHelper;
    private Context mContext;
    private CollectDB collectDB;

    /**
     * The first caller's context is kept and also loads the toast strings.
     */
    public static CollectDBHelper instance(Context context) {
        if (mCollectDBHelper == null) {
            mCollectDBHelper = new CollectDBHelper(context);
        }
        return mCollectDBHelper;
    }

    private CollectDBHelper(Context context) {
        collectDB = new CollectDB(context);
        mContext = context;
    }

    /**
     * Exactly one of exist, success or fail is called: an existing title stops the save, and
     * otherwise the insert result picks the message.
     */
    public void insertCollect(Collect info) {
        if (isExist(info)) {
            onResultListener.exist();
        } else if (insert(info)) {
            onResultListener.success();
        } else {
            onResultListener.fail();
        }
    }

    /**
     * Counts every row with an equal title; any count above zero means the item is already saved.
     */
    public boolean isExist(Collect collect) {
        SQLiteDatabase db = collectDB.getReadableDatabase();
        Cursor cursor = db.query("collect", null, "title = ?", new String[]{collect.title}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean insert(Collect info) {
        SQLiteDatabase db = collectDB.getWritableDatabase();
        CollectDatabaseBuilder builder = new CollectDatabaseBuilder();
        // The url is normalized by UrlManager.checkUrl and written back into the caller's object
        // before it becomes column values, so the stored url is the checked one.
        info.url = UrlManager.checkUrl(info.url);
        ContentValues values = builder.deconstruct(info);
        long rowID = 0;
        // endTransaction in finally always ends the transaction. It commits only if
        // setTransactionSuccessful was reached, so an exception from insert leaves nothing
        // written.
        db.beginTransaction();
        try {
            rowID = db.insert("collect", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return rowID != -1;
    }

    @Override
    public Collect find(String title) {
        SQLiteDatabase db = collectDB.getReadableDatabase();
        CollectDatabaseBuilder builder = new CollectDatabaseBuilder();
        // Several rows can share a title; only the first one the cursor returns is built, and null
        // means none matched.
        Cursor cursor = db.query("collect", null, "title= ?", new String[]{title}, null, null, null);
        Collect collect = null;
        if (cursor.moveToFirst()) {
            collect = builder.build(cursor);
        }
        cursor.close();
        db.close();
        return collect;
    }

    @Override
    public List<Collect> findAll() {
        SQLiteDatabase db = collectDB.getReadableDatabase();
        CollectDatabaseBuilder builder = new CollectDatabaseBuilder();
        Cursor cursor = db.query("collect", null, null, null, null, null, "_id DESC");
        List<Collect> collects = new ArrayList<>();
        while (cursor.moveToNext()) {
            Collect collect = builder.build(cursor);
            collects.add(collect);
        }
        cursor.close();
        db.close();
        return collects;
    }

    @Override
    public boolean update(Collect info) {
        SQLiteDatabase db = collectDB.getWritableDatabase();
        CollectDatabaseBuilder builder = new CollectDatabaseBuilder();
        ContentValues values = builder.deconstruct(info);
        int number = 0;
        db.beginTransaction();
        try {
            // The row is found by info.id, the _id that build read. An id that matches no row
            // leaves number at 0, and the method returns false.
            number = db.update("collect", values, "_id = ?", new String[]{info.id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return number >= 1;
    }

    @Override
    public boolean delete(String title) {
        SQLiteDatabase db = collectDB.getWritableDatabase();
        int number = 0;
        db.beginTransaction();
        try {
            // Removes every row with this title, not just one.
            number = db.delete("collect", "title= ?", new String[]{title});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return number >= 1;
    }

    private OnResultListener onResultListener = new OnResultListener() {
        @Override
        public void success() {
            ToastUtil.showShortTimeMsg(mContext.getString(R.string.collect_insert_success));
        }

        @Override
        public void fail() {
            ToastUtil.showShortTimeMsg(mContext.getString(R.string.collect_insert_fail));
        }

        @Override
        public void exist() {
            ToastUtil.showShortTimeMsg(mContext.getString(R.string.collect_insert_exist));
        }
    };

    public interface OnResultListener {
        void success();

        void fail();

        void exist();
    }
}
