package com.torremex.www.denizspa.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's key-value database, once per process. App holds the app's own records (the
 * basket, the launch counter); Cache is the same database, for cached answers.
 */
public class ApiHelper extends SQLiteOpenHelper {

    public static final String TABLE = "App";
    private static final String NAME = "denizspa.db";
    private static SQLiteDatabase database;

    public final SQLiteDatabase App;
    public final SQLiteDatabase Cache;

    public ApiHelper(Context context) {
        super(context.getApplicationContext(), NAME, null, 1);
        synchronized (ApiHelper.class) {
            if (database == null || !database.isOpen()
                    || !database.getPath().equals(context.getDatabasePath(NAME).getPath())) {
                database = getWritableDatabase();
            }
            App = database;
        }
        Cache = App;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (AppKey TEXT PRIMARY KEY, AppValue TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
