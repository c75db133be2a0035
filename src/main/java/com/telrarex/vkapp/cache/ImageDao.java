package com.telrarex.vkapp.cache;

import android.database.Cursor;

import com.telrarex.sqlite.helper.DatabaseHelper;
import com.telrarex.vkapp.model.PostImg;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads POST_IMG rows; PostDao writes them together with their posts.
 */
public class ImageDao {
    private DatabaseHelper database;

    public ImageDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * The images of one post in SORT_ORDER; an empty list when it has none.
     */
    public List<PostImg> findByPost(long postId) {
        Cursor cursor = database.getReadableDatabase().query("POST_IMG",
                new String[]{"URL", "URL_SMALL", "SORT_ORDER"}, "POST_ID = ?",
                new String[]{String.valueOf(postId)}, null, null, "SORT_ORDER");
        List<PostImg> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(new PostImg(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return result;
    }
}
