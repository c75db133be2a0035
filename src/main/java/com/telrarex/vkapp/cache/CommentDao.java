/*
 * Stores and reads post comments in the POST_COMMENT table through the shared DatabaseHelper.
 * saveAll inserts a post's comments, findByPost reads them back newest first, and findLatestId
 * gives the highest stored comment ID for a post. Like counts change either wholesale through
 * updateLikeCounts or one step at a time through setLiked. setLiked reads the stored count with
 * getLikeCount before it writes.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrarex.sqlite.helper.DatabaseHelper;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.CommentLike;

import java.util.LinkedList;
import java.util.List;

public class CommentDao {
    /**
     * The order here fixes the cursor indexes used in findByPost, from 0 for ID to 8 for DATE, so
     * a column added or moved here must also change there.
     */
    private static final String[] columns = new String[]{
            "ID",
            "TEXT",
            "USER_NAME",
            "USER_ID",
            "GENDER",
            "AVATAR_KEY",
            "LIKE_COUNT",
            "LIKED",
            "DATE"
    };

    private DatabaseHelper database;

    public CommentDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Returns the stored LIKE_COUNT for a comment, or 0 when no row has that ID.
     */
    private int getLikeCount(long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT LIKE_COUNT FROM POST_COMMENT WHERE ID = " + id, new String[0]);
        int count = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns an empty list when the post has no stored comments; rows come newest first by DATE.
     */
    public List<Comment> findByPost(Long postId) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(
                "POST_COMMENT",
                columns,
                "POST_ID = ?",
                new String[]{String.valueOf(postId)},
                null,
                null,
                "DATE DESC");
        List<Comment> result = new LinkedList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // GENDER is narrowed to a byte, and LIKED becomes true for any stored value above
                // zero.
                Comment comment = new Comment(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getLong(3),
                        (byte) cursor.getInt(4),
                        cursor.getString(5),
                        cursor.getInt(6),
                        cursor.getInt(7) > 0,
                        cursor.getLong(8));
                result.add(comment);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Adjusts the stored count by one rather than setting it: a count of 5 becomes 6 for liked
     * true and 4 for false. The previous LIKED value is not checked, so callers should call this
     * only when the state really changes. For a missing row, getLikeCount gives 0 and the update
     * matches nothing, so nothing is written.
     */
    public void setLiked(long id, boolean liked) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues updateValues = new ContentValues();
        // The read happens inside the transaction started above and before the update, so the new
        // count is based on the value just read.
        int likeCount = getLikeCount(id) + (liked ? 1 : -1);
        updateValues.put("LIKE_COUNT", likeCount);
        updateValues.put("LIKED", liked ? 1 : 0);
        db.updateWithOnConflict("POST_COMMENT", updateValues, "ID = ?", new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);
        updateValues.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts all comments in one transaction. A row that conflicts with a stored one is skipped,
     * not replaced. LIKED is not written here.
     */
    public void saveAll(Long postId, List<Comment> comments) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        //noinspection Java8ListForEach
        for (Comment comment : comments) {
            // One ContentValues is reused for every comment and cleared after each insert, so no
            // value carries into the next row.
            values.put("ID", comment.getId());
            values.put("POST_ID", postId);
            values.put("TEXT", comment.getText());
            values.put("USER_NAME", comment.getUserName());
            values.put("USER_ID", comment.getUserId());
            values.put("GENDER", comment.getGender());
            values.put("AVATAR_KEY", comment.getAvatarKey());
            values.put("LIKE_COUNT", comment.getLikeCount());
            values.put("DATE", comment.getDate());
            db.insertWithOnConflict(
                    "POST_COMMENT",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            values.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Overwrites only LIKE_COUNT for each listed comment and leaves LIKED alone. Entries whose ID
     * is not stored match no row and change nothing.
     */
    public void updateLikeCounts(List<CommentLike> commentLikes) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues updateValues = new ContentValues();
        //noinspection Java8ListForEach
        for (CommentLike commentLike : commentLikes) {
            updateValues.put("LIKE_COUNT", commentLike.getLikeCount());
            db.updateWithOnConflict(
                    "POST_COMMENT",
                    updateValues,
                    "ID = ?",
                    new String[]{String.valueOf(commentLike.getId())},
                    SQLiteDatabase.CONFLICT_IGNORE);
            updateValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the highest comment ID stored for the post, or 0 when it has none; the ordering is
     * by ID, not DATE. A null postId produces "POST_ID = null", which matches no row.
     */
    public long findLatestId(Long postId) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ID FROM POST_COMMENT WHERE POST_ID = " + postId + " ORDER BY ID DESC LIMIT 1", new String[0]);
        long id = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        return id;
    }
}
