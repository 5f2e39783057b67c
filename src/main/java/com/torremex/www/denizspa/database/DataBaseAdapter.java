/*
 * Runs reads and writes on the App table on one background thread and posts each answer back to
 * the main thread through the given DataBaseAble. The executor is static and single-threaded, so
 * calls from every instance run one at a time in the order they were made, and a read queued after
 * a write sees its value. Callbacks receive the caller's request code unchanged.
 */
package com.torremex.www.denizspa.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and writes the key-value records off the main thread, one at a time in call order, and
 * answers on the main thread through the given DataBaseAble.
 */
public class DataBaseAdapter {

    /**
     * Shared by all instances, so ordering holds across the whole app, not just one adapter.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Posting through the main looper lets DataBaseAble callbacks touch views.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public void GetApp(final String key, final int requestCode, final DataBaseAble dataBaseAble,
                       final SQLiteDatabase app, SQLiteDatabase cache) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String value = null;
                // The key is bound as a parameter. AppKey is the primary key, so there is at most
                // one row.
                Cursor cursor = app.rawQuery("SELECT AppValue FROM " + ApiHelper.TABLE + " WHERE AppKey = ?", new String[]{key});
                // With no row, value stays null and the callback gets null.
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
                cursor.close();
                final String result = value;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dataBaseAble.GetApp_db(key, result, requestCode);
                    }
                });
            }
        });
    }

    public void SetApp(final String key, final String value, final int requestCode, final DataBaseAble dataBaseAble,
                       final SQLiteDatabase app, SQLiteDatabase cache) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("AppKey", key);
                values.put("AppValue", value);
                // CONFLICT_REPLACE makes this both insert and overwrite: a second SetApp with the
                // same key replaces the first value.
                app.insertWithOnConflict(ApiHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted once the insert call returns, whatever its result.
                        dataBaseAble.SetApp_db(key, requestCode);
                    }
                });
            }
        });
    }
}
