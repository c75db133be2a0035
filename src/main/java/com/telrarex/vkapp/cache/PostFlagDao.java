/*
 * Records which flags are attached to which posts in the POST_FLAG table, one row per
 * post-and-flag pair. Single pairs are added, checked and removed with insertFlag, exists and
 * deleteFlag. Lists go through saveAll and deleteAll, each in one transaction. findPostIdsByFlags
 * turns flag values into the set of post IDs carrying any of them, and findPostIdsByFlag is its
 * single-flag form.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telrarex.sqlite.helper.DatabaseHelper;
import com.telrarex.vkapp.model.PostFlag;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostFlagDao {
    /**
     * Used only by exists, which needs the row count rather than the values.
     */
    private static final String[] columns = new String[]{
            "POST_ID",
            "FLAG"
    };

    private DatabaseHelper database;

    public PostFlagDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, which is -1 when the insert fails. Unlike
     * saveAll, this does not ignore conflicts.
     */
    public Long insertFlag(PostFlag postFlag) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("POST_ID", postFlag.getPostId());
        values.put("FLAG", postFlag.getFlag());
        return db.insert("POST_FLAG", null, values);
    }

    public Set<Long> findPostIdsByFlag(int flag) {
        return findPostIdsByFlags(Collections.singletonList(flag));
    }

    /**
     * Inserts every pair in one transaction; a pair that conflicts with a stored row is skipped
     * instead of failing the batch.
     */
    public void saveAll(List<PostFlag> flags) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        //noinspection Java8ListForEach
        for (PostFlag flag : flags) {
            values.put("POST_ID", flag.getPostId());
            values.put("FLAG", flag.getFlag());
            db.insertWithOnConflict(
                    "POST_FLAG",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            values.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the distinct IDs of posts having any of the flags. For example, flags [2, 5] give
     * "FLAG IN (?,?)" with params {"2", "5"}, and a post with both flags appears once because the
     * result is a set.
     */
    public Set<Long> findPostIdsByFlags(List<Integer> flags) {
        // one placeholder per flag, so each value is bound separately
        String[] params = new String[flags.size()];
        for (int i = 0; i < flags.size(); i++) {
            params[i] = String.valueOf(flags.get(i));
        }
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(
                "POST_FLAG",
                new String[] {"POST_ID"},
                "FLAG IN (" + TextUtils.join(",", Collections.nCopies(flags.size(), "?")) + ")",
                params,
                null,
                null,
                null);
        Set<Long> result = new HashSet<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * True when at least one row holds exactly this post and flag. Also false if the query returns
     * no cursor.
     */
    public boolean exists(PostFlag flag) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(
                "POST_FLAG",
                columns,
                "POST_ID = ? AND FLAG = ?",
                new String[] {String.valueOf(flag.getPostId()), String.valueOf(flag.getFlag())},
                null,
                null,
                null,
                null);
        boolean result = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Removes the pair immediately, outside any transaction; if the pair is not stored, nothing is
     * deleted.
     */
    public void deleteFlag(PostFlag flag) {
        database.getWritableDatabase().delete("POST_FLAG", "POST_ID = ? AND FLAG = ?",
                new String[] {String.valueOf(flag.getPostId()), String.valueOf(flag.getFlag())});
    }

    /**
     * Removes each listed pair in one transaction; pairs that are not stored are passed over
     * without effect.
     */
    public void deleteAll(List<PostFlag> flags) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        for (PostFlag flag : flags) {
            db.delete("POST_FLAG", "POST_ID = ? AND FLAG = ?",
                    new String[] {String.valueOf(flag.getPostId()), String.valueOf(flag.getFlag())});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
