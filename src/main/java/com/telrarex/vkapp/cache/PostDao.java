/*
 * Keeps posts in the POST table, with their images in POST_IMG, and reads them back through the
 * shared DatabaseHelper. Reads build Post objects with fromCursor, which depends on the order of
 * columns. Flag-based lookups join POST with POST_FLAG, and deleteAll clears a post from every
 * related table. Multi-row writes run in one transaction. Inserts skip conflicting rows rather
 * than replace them, so stored counts change only through the update methods.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telrarex.sqlite.ColumnFilter;
import com.telrarex.sqlite.helper.DatabaseHelper;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.model.PostLike;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PostDao {
    /**
     * Index order used by fromCursor: ID 0, TEXT 1, LIKE 2, COMMENT 3, DATE 4. findByFlags also
     * selects these names, so a change here affects both.
     */
    private static final String[] columns = new String[]{
            "ID",
            "TEXT",
            "LIKE",
            "COMMENT",
            "DATE"
    };

    private DatabaseHelper database;

    public PostDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must first move the cursor
     * onto a row.
     */
    private Post fromCursor(Cursor cursor) {
        return new Post(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getLong(4));
    }

    /**
     * Only the value is bound; the column name is pasted into the clause as given. Returns the
     * first matching row, or null when none matches.
     */
    private Post findBy(ColumnFilter criteria) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(
                "POST",
                columns,
                criteria.getColumn() + " = ?",
                new String[]{criteria.getValue()},
                null,
                null,
                null,
                null);
        if (cursor == null) {
            return null;
        }
        Post result = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Builds one "FLAG = ?" term per flag, joined by OR: flags [1, 3] give "FLAG = ? OR FLAG = ?"
     * with params {"1", "3"}. Because of the join on POST_FLAG, a post carrying two of the
     * requested flags appears once per matching flag row.
     */
    private List<Post> findByFlags(List<Integer> flags) {
        StringBuilder filterBuilder = new StringBuilder();
        String[] params = new String[flags.size()];
        for (int i = 0; i < flags.size(); i++) {
            if (i != 0) {
                filterBuilder.append(" OR ");
            }
            filterBuilder.append("FLAG = ?");
            params[i] = String.valueOf(flags.get(i));
        }

        SQLiteDatabase db = database.getReadableDatabase();
        // Results are ordered by ID descending.
        Cursor cursor = db.rawQuery(
                "SELECT " + TextUtils.join(", ", columns) + " FROM POST JOIN POST_FLAG ON ID = POST_ID WHERE " + filterBuilder + " ORDER BY ID DESC",
                params);
        List<Post> result = new LinkedList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the stored COMMENT count of a post, or 0 when the post is not stored. A null id
     * produces "ID = null", which matches no row.
     */
    public int getCommentCount(Long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COMMENT FROM POST WHERE ID = " + id, new String[0]);
        int count = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public Post findById(long id) {
        return findBy(new ColumnFilter("ID", String.valueOf(id)));
    }

    /**
     * Collects, once each, the IDs of posts with at least one image whose URL contains "/doc", in
     * the order SQLite returns them.
     */
    public List<Long> getDocPostIds() {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT POST_ID FROM POST_IMG WHERE URL LIKE '%/doc%'", new String[0]);
        List<Long> ids = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ids.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ids;
    }

    /**
     * Same as findByFlags with a single flag, so posts come highest ID first.
     */
    public List<Post> findByFlag(int flag) {
        return findByFlags(Collections.singletonList(flag));
    }

    /**
     * Returns the ids matching the filter, newest first, skipping the first {@code hide} of them.
     */
    public Set<Long> findIdsWhere(String filter, int hide) {
        // filter is used as the whole WHERE clause with no bound arguments; null selects every
        // post.
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(
                "POST",
                new String[]{"ID"},
                filter,
                null,
                null,
                null,
                "ID DESC");
        Set<Long> result = new HashSet<>();
        // Counts every row seen, kept or not. For example, IDs 9, 7, 5, 3 with hide 2 skip 9 and 7
        // and return {5, 3}, and the HashSet does not keep that order.
        int i = 0;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (i >= hide) {
                    result.add(cursor.getLong(0));
                }
                cursor.moveToNext();
                i++;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Writes only the COMMENT count of one post; if the ID is not stored, no row changes.
     */
    public void updateCommentCount(PostComment postComment) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues updateValues = new ContentValues();
        updateValues.put("COMMENT", postComment.getComment());
        db.updateWithOnConflict("POST", updateValues, "ID = ?", new String[]{String.valueOf(postComment.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
        updateValues.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The same single-row update that updateLikes performs, but issued outside a transaction.
     */
    public void updateLike(PostLike postLike) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put("LIKE", postLike.getLike());
        db.updateWithOnConflict("POST", updateValues, "ID = ?", new String[]{String.valueOf(postLike.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
        updateValues.clear();
    }

    /**
     * Writes every post and its images in one transaction. When a post row conflicts with a stored
     * one, it is skipped, so its stored LIKE and COMMENT stay as they were; the image inserts for
     * that post still run.
     */
    public void saveAll(List<Post> posts) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();

        ContentValues postValues = new ContentValues();
        ContentValues imgValues = new ContentValues();

        for (Post post : posts) {
            // Both ContentValues are reused across iterations and cleared after each insert.
            postValues.put("ID", post.getId());
            postValues.put("TEXT", post.getText());
            postValues.put("LIKE", post.getLike());
            postValues.put("COMMENT", post.getComment());
            postValues.put("DATE", post.getDate());
            db.insertWithOnConflict("POST", null, postValues, SQLiteDatabase.CONFLICT_IGNORE);
            postValues.clear();

            List<PostImg> images = post.getImages();
            //noinspection Java8ListForEach
            for (PostImg image : images) {
                imgValues.put("POST_ID", post.getId());
                imgValues.put("URL", image.getUrl());
                imgValues.put("URL_SMALL", image.getUrlSmall());
                imgValues.put("SORT_ORDER", image.getSortOrder());
                db.insertWithOnConflict("POST_IMG", null, imgValues, SQLiteDatabase.CONFLICT_IGNORE);
                imgValues.clear();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes each post, plus its rows in POST_FLAG, POST_COMMENT, POST_IMG and POST_TIME, in one
     * transaction. POST_TIME is matched on its ID column; the other tables are matched on POST_ID.
     */
    public void deleteAll(Set<Long> ids) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        for (Long id : ids) {
            String[] args = new String[]{String.valueOf(id)};
            db.delete("POST", "ID = ?", args);
            db.delete("POST_FLAG", "POST_ID = ?", args);
            db.delete("POST_COMMENT", "POST_ID = ?", args);
            db.delete("POST_IMG", "POST_ID = ?", args);
            db.delete("POST_TIME", "ID = ?", args);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Counts rows by loading every ID into a cursor. Returns 0 if the query gives no cursor.
     */
    public int count() {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(
                "POST",
                new String[]{"ID"},
                null,
                null,
                null,
                null,
                null);
        if (cursor == null) {
            return 0;
        }
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * Sets LIKE for each listed post in one transaction; IDs that are not stored match no row.
     */
    public void updateLikes(List<PostLike> likes) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues updateValues = new ContentValues();
        //noinspection Java8ListForEach
        for (PostLike postLike : likes) {
            updateValues.put("LIKE", postLike.getLike());
            db.updateWithOnConflict("POST", updateValues, "ID = ?", new String[]{String.valueOf(postLike.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
            updateValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns every stored post, highest ID first, or an empty list when the table is empty.
     */
    public List<Post> findAll() {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(
                "POST",
                columns,
                null,
                null,
                null,
                null,
                "ID DESC");
        List<Post> result = new LinkedList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Post post = fromCursor(cursor);
                result.add(post);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Overwrites COMMENT for each listed post in one transaction; this is the batch form of
     * updateCommentCount.
     */
    public void updateCommentCounts(List<PostComment> comments) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues updateValues = new ContentValues();
        //noinspection Java8ListForEach
        for (PostComment postComment : comments) {
            updateValues.put("COMMENT", postComment.getComment());
            db.updateWithOnConflict("POST", updateValues, "ID = ?", new String[]{String.valueOf(postComment.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
            updateValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the highest stored post ID, or 0 when the table is empty.
     */
    public long findLatestId() {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ID FROM POST ORDER BY ID DESC LIMIT 1", new String[0]);
        long id = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        return id;
    }
}
