/*
 * Serves text from the cache table. Reads run synchronously on the caller's thread, and only the
 * listener call is posted to the main looper, so the answer arrives later even when called from
 * the main thread. getCachedResponse and getValue differ only in which listener method they call.
 * saveCachedResponse writes without calling the listener.
 */
package com.torremex.www.wish.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.torremex.www.wish.requests.ApiListener;

/**
 * Reads and writes response text under its URL (or a plain key) in the store of ApiHandlers.
 * Reads answer the listener on the main thread, with null when nothing is stored.
 */
public class ApiRequester {

    public void getCachedResponse(final String url, final int actionID, final ApiListener listener, SQLiteOpenHelper dbHelper, SQLiteDatabase database) {
        final String data = read(url, database);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataReceived(url, data, actionID);
            }
        });
    }

    public void getValue(final String key, final int actionID, final ApiListener listener, SQLiteOpenHelper dbHelper, SQLiteDatabase database) {
        final String data = read(key, database);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestDone(key, data, actionID);
            }
        });
    }

    public void saveCachedResponse(String url, String data, int actionID, ApiListener listener, SQLiteOpenHelper dbHelper, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("data", data);
        // url is the table's primary key, so CONFLICT_REPLACE overwrites any earlier entry for the
        // same URL or key instead of failing.
        database.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String read(String url, SQLiteDatabase database) {
        // The key is bound as a query argument. Since url is the primary key, at most one row
        // comes back, and finally closes the cursor even if reading throws.
        Cursor cursor = database.rawQuery("SELECT data FROM cache WHERE url = ?", new String[]{url});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
