package com.telrarex.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition. A table gets the key column ID, unless its listed columns together are its
 * key: then a row equal to a stored one in all of them is ignored.
 */
public class Table {
    private final String name;
    private final boolean columnsAreKey;
    private List<Column> columns = new ArrayList<>();

    public Table(String name) {
        this(name, false);
    }

    public Table(String name, boolean columnsAreKey) {
        this.name = name;
        this.columnsAreKey = columnsAreKey;
    }

    protected void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public void create(SQLiteDatabase db) {
        List<String> definitions = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (!columnsAreKey) {
            definitions.add("ID INTEGER PRIMARY KEY");
        }
        for (Column column : columns) {
            definitions.add(column.getName() + " " + column.getType());
            names.add(column.getName());
        }
        if (columnsAreKey) {
            definitions.add("UNIQUE (" + TextUtils.join(", ", names) + ") ON CONFLICT IGNORE");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + TextUtils.join(", ", definitions) + ")");
    }

    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + name);
    }

    /**
     * By default an upgrade only creates the table when the old database lacks it.
     */
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        create(db);
    }
}
