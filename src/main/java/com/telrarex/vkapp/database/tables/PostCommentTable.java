/*
 * Defines the POST_COMMENT SQLite table as a list of column names and SQL types, and rebuilds it
 * when the database version rises past 10.
 */
package com.telrarex.vkapp.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.telrarex.db.Column;
import com.telrarex.db.Table;

import java.util.ArrayList;
import java.util.List;

public class PostCommentTable extends Table {
    public PostCommentTable() {
        super("POST_COMMENT");
        List<Column> columns = new ArrayList<>();
        columns.add(new Column("POST_ID", "INTEGER"));
        columns.add(new Column("TEXT", "TEXT"));
        columns.add(new Column("USER_NAME", "TEXT"));
        columns.add(new Column("USER_ID", "INTEGER"));
        columns.add(new Column("GENDER", "INTEGER"));
        columns.add(new Column("AVATAR_KEY", "TEXT"));
        columns.add(new Column("LIKE_COUNT", "INTEGER"));
        columns.add(new Column("LIKED", "INTEGER"));
        columns.add(new Column("DATE", "INTEGER"));

        setColumns(columns);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade acts only on a strictly higher version, so a downgrade or the same version
        // leaves the table untouched.
        if (newVersion <= oldVersion) {
            return;
        }
        // version 11
        if (oldVersion <= 10) {
            drop(db);
            create(db);
        }


    }
}
