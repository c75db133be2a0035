package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrarex.sqlite.helper.DatabaseHelper;

/**
 * Per-post times in POST_TIME: one row per post id, one column per key.
 */
public class KeyValueStore {
    private DatabaseHelper database;

    public KeyValueStore(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Returns 0 when the post has no value for the key.
     */
    public long getLong(long id, String key) {
        Cursor cursor = database.getReadableDatabase().query("POST_TIME", new String[]{key}, "ID = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        long value = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return value;
    }

    public void putLong(long id, String key, long value) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(key, value);
        if (db.update("POST_TIME", values, "ID = ?", new String[]{String.valueOf(id)}) == 0) {
            values.put("ID", id);
            db.insert("POST_TIME", null, values);
        }
    }
}
