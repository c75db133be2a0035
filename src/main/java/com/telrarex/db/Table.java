package com.telrarex.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition. Every table gets the key column ID; a unique table also ignores a row whose
 * listed columns all equal those of a stored row.
 */
public class Table {
    private final String name;
    private final boolean unique;
    private List<Column> columns = new ArrayList<>();

    public Table(String name) {
        this(name, false);
    }

    public Table(String name, boolean unique) {
        this.name = name;
        this.unique = unique;
    }

    protected void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (ID INTEGER PRIMARY KEY");
        List<String> names = new ArrayList<>();
        for (Column column : columns) {
            sql.append(", ").append(column.getName()).append(' ').append(column.getType());
            names.add(column.getName());
        }
        if (unique) {
            sql.append(", UNIQUE (").append(String.join(", ", names)).append(") ON CONFLICT IGNORE");
        }
        db.execSQL(sql.append(")").toString());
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
