package com.telrarex.sqlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrarex.db.Table;

import java.util.List;

/**
 * Opens the cache database: a new one gets every table, an older one runs each table's upgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final List<Table> tables;

    public DatabaseHelper(Context context, List<Table> tables, int version) {
        super(context, "cache.db", null, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table table : tables) {
            table.create(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Table table : tables) {
            table.upgrade(db, oldVersion, newVersion);
        }
    }
}
