/*
 * Stores per-post flag codes in POST_FLAG and migrates databases older than version 12. First
 * updateFlag remaps the old codes, then the table is renamed, recreated through create, refilled
 * from the renamed copy and the copy dropped.
 */
package com.telrarex.vkapp.database.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telrarex.db.Column;
import com.telrarex.db.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostFlagTable extends Table {
    public PostFlagTable(){
        super("POST_FLAG", true);
        List<Column> columns = new ArrayList<>();
        columns.add(new Column("POST_ID", "INTEGER"));
        columns.add(new Column("FLAG", "INTEGER"));

        setColumns(columns);
    }

    /**
     * Rewrites every row holding code from to code to; rows are matched by value, so the order of
     * calls decides the result.
     */
    private void updateFlag(SQLiteDatabase db, int from, int to) {
        ContentValues values = new ContentValues();
        values.put("FLAG", to);

        db.update("POST_FLAG", values, "FLAG = ?", new String[]{String.valueOf(from)});
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion <= oldVersion) {
            return;
        }
        // Version 12
        if (oldVersion < 12) {
            // shift already existing flags
            updateFlag(db, 3, 2); // LIKE
            // 3 becomes 2 before any new 3 exists, and old 5 and 4 both become 3; 6 moves to 4
            // only after the old 4s have left, else those rows would end as 3.
            updateFlag(db, 5, 3); // DISLIKE
            updateFlag(db, 4, 3);
            updateFlag(db, 6, 4); // FAVORITE

            // rename old table
            final String tempSuffix = "_temp";
            String existingTableTempName = "POST_FLAG" + tempSuffix;
            String alterTableSql = "ALTER TABLE " + "POST_FLAG" + " RENAME TO " + existingTableTempName;
            // Renaming first frees the POST_FLAG name so create can build a new table under it.
            db.execSQL(alterTableSql);

            create(db);

            // Transfer the data from the temp table
            String columnsToCopy = TextUtils.join(",", Arrays.asList("POST_ID", "FLAG"));
            // Only POST_ID and FLAG are copied back.
            db.execSQL("INSERT INTO " + "POST_FLAG" + " (" + columnsToCopy + ")" +
                    " SELECT " + columnsToCopy +
                    " FROM " + existingTableTempName);

            // drop old table
            String dropTableSql = "DROP TABLE " + existingTableTempName;
            db.execSQL(dropTableSql);
        }

    }

}
