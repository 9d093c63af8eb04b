package com.torremex.www.wish.requests;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store behind AppConfig.appSession: one table of text kept under a URL or key, which
 * survives restarts.
 */
public class ApiHandlers {

    public final SQLiteOpenHelper dbHelper;
    public final SQLiteDatabase database;

    public ApiHandlers(Activity activity) {
        dbHelper = new SQLiteOpenHelper(activity.getApplicationContext(), "ApiCache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
        database = dbHelper.getWritableDatabase();
    }
}
